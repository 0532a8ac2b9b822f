# Stand-in for the ad service of the ad plug-in (com.obmevel.android.p1.ad):
# - portal.example (the host ADCtrl hands to Hosts.initHost): POST /adx/api/slots/v1, the slot config of
#   GetMediaSlot/HTTPRequester in their wire format: the body is base64(gzip(AES-CFB(MediaSlotReq JSON))) under the
#   key string "adx.api.YOUR_API_KEY", the answer is the DataResult JSON {code, msg, data} whose data is
#   base64(gzip(AES-CFB(MediaSlot JSON))) under "YOUR_SLOT_DECRYPT_KEY" (AESUtils2: AES key = MD5 of the key string,
#   IV = ASCII "0102030405060708", CryptoKit: AES, then gzip, then base64);
# - portal.adservice.example (ApiLoadAd's URL): GET /discover/api/ad/v1, the API-ad feed {code, msg, message,
#   data{adItems, user{session}, adEvents}}; GET /discover/api/event/v1, the beacon and visible URLs the feed hands
#   out (each hit recorded); the ads' images, landing pages, and the pages of ADS_WEB slots.
# What it answers comes from stubs/data/ads.json: the slot config as it stands there, the ads in turn.
import base64, gzip, hashlib, itertools, json, os, threading, uuid
from urllib.parse import urlencode

import aes_cfb
from game_standin import colour, png

HOSTS = ['portal.example', 'portal.adservice.example']
AD_BASE = 'https://portal.adservice.example/discover'
REQUEST_KEY, RESPONSE_KEY = 'adx.api.YOUR_API_KEY', 'YOUR_SLOT_DECRYPT_KEY'
IV = b'0102030405060708'
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'ads.json')) as f:
    DATA = json.load(f)
ADS = {ad['id']: ad for ad in DATA['ads']}
_turn, _turn_lock = itertools.cycle(DATA['ads']), threading.Lock()


def encrypt(data, key):
    return base64.encodebytes(gzip.compress(aes_cfb.cfb(hashlib.md5(key.encode()).digest(), IV, data, False)))


def decrypt(data, key):
    return aes_cfb.cfb(hashlib.md5(key.encode()).digest(), IV, gzip.decompress(base64.b64decode(data)), True)


def as_json(status, obj):
    return status, 'application/json; charset=utf-8', json.dumps(obj).encode()


def slot_config(method, body, server):
    if method != 'POST':
        return as_json(405, {'code': 405, 'msg': 'POST only'})
    try:
        req = json.loads(decrypt(body, REQUEST_KEY).decode('utf-8'))
    except (ValueError, OSError, EOFError) as e:  # base64, gzip, UTF-8 or JSON that does not read
        return as_json(400, {'code': 400, 'msg': 'unreadable request: %s' % e})
    server.record('ad_slot_request', req)
    data = encrypt(json.dumps(DATA['slot_config']).encode(), RESPONSE_KEY).decode()
    return as_json(200, {'code': 0, 'msg': 'success', 'data': data})


def event_url(event, ad_id, session):
    return '%s/api/event/v1?%s' % (AD_BASE, urlencode({'e': event, 'ad': ad_id, 'session': session}))


def feed(query, server):
    params = {k: v[0] for k, v in query.items()}
    server.record('ad_feed_request', params)
    session = params.get('session') or params.get('sessionId') or uuid.uuid4().hex[:16]
    with _turn_lock:
        ad = next(_turn)
    item = {
        'news_id': ad['id'], 'name': ad['name'], 'news_title': ad['title'], 'author_name': ad['author'],
        'published_time': ad['published'], 'source_type': 'API_AD', 'ad_type': 'native', 'openType': '1',
        'cover_url': '%s/img/%s.png' % (AD_BASE, ad['id']), 'h5_url': '%s/landing/%s.html' % (AD_BASE, ad['id']),
        'clickStyle': {'value': ad['button']},
        'event': {'available': event_url('available', ad['id'], session),
                  'visible': event_url('visible', ad['id'], session)},
        'beacons': [{'onEvent': event_url('impression', ad['id'], session)}],
    }
    return as_json(200, {'code': 0, 'msg': 'success', 'message': 'ok', 'data': {
        'adItems': [item], 'user': {'session': session},
        'adEvents': {'available': event_url('available', ad['id'], session),
                     'visible': event_url('visible', ad['id'], session)}}})


def page(title, body):
    return 200, 'text/html; charset=utf-8', (
        '<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
        '<title>%s</title></head><body style="margin:0;font-family:sans-serif;text-align:center">%s</body></html>'
        % (title, body)).encode()


def web_ad(ad):
    """The page of an ADS_WEB slot: the ad, a link to its landing page, and the bridge call the plug-in waits for."""
    return page(ad['name'], '<a href="../landing/%s.html" style="color:inherit;text-decoration:none">'
                '<img src="../img/%s.png" alt="" style="width:100%%"><h3>%s</h3><p>%s</p><p><b>%s</b></p></a>'
                '<script>if (window.AndroidBridge) AndroidBridge.sendDataToAndroid("Ad loaded successfully");</script>'
                % (ad['id'], ad['id'], ad['name'], ad['title'], ad['button']))


def handle(method, path, query, headers, body, server):
    parts = path.strip('/').split('/')
    if parts == ['adx', 'api', 'slots', 'v1']:
        return slot_config(method, body, server)
    if parts == ['discover', 'api', 'ad', 'v1']:
        return feed(query, server)
    if parts == ['discover', 'api', 'event', 'v1']:
        server.record('ad_beacon', {k: v[0] for k, v in query.items()})
        return as_json(200, {'code': 0, 'msg': 'success'})
    name = parts[-1].rsplit('.', 1)[0]
    if len(parts) == 3 and parts[0] == 'discover' and name in ADS:
        ad = ADS[name]
        if parts[1] == 'img' and parts[2].endswith('.png'):
            return 200, 'image/png', png(320, 180, colour(name))
        if parts[1] == 'landing' and parts[2].endswith('.html'):
            server.record('ad_landing', {'ad': name})
            return page(ad['name'], '<h1>%s</h1><p>%s</p><p>by %s</p>' % (ad['name'], ad['title'], ad['author']))
        if parts[1] == 'web' and parts[2].endswith('.html'):
            server.record('ad_web_page', {'ad': name})
            return web_ad(ad)
    return 404, 'text/plain', b'not found: ' + path.encode()
