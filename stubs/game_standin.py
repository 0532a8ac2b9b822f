# Stand-in for the game content API on service.example (the app's http/Rapi.kt: five POST endpoints under
# /h5games/api/<name>/v1 taking the JSON body of http/game/Params.kt, answering {code, msg, reason, data} in the
# shapes of http/game/*Resp.kt), plus the game pages and the icon/banner/front images its game entries point at.
# The catalogue is stubs/data/games.json; paging, the category filter, the players order and similar games are
# worked out here from it.
import colorsys, json, os, struct, zlib

HOSTS = ['service.example']
BASE = 'https://service.example'
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'games.json')) as f:
    DATA = json.load(f)
CATS = {c['id']: c for c in DATA['categories']}
GAMES = {g['gameid']: g for g in DATA['games']}
SECTION_SIZE, SIMILAR_SIZE = 6, 6
IMAGE_SIZES = {'icon': (128, 128), 'banner': (360, 180), 'front': (240, 135)}


class BadRequest(Exception):
    pass


def png(width, height, rgb):
    """A solid-colour RGB PNG."""
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    rows = (b'\x00' + bytes(rgb) * width) * height
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def colour(key, saturation=0.6, value=0.9):
    hue = zlib.crc32(key.encode()) % 360 / 360.0
    return [round(c * 255) for c in colorsys.hsv_to_rgb(hue, saturation, value)]


def game_json(g, position):
    cats = [CATS[c] for c in g['categories']]
    gid, blurb = g['gameid'], cats[0]['blurb']
    return {
        'gameid': gid, 'name': g['name'], 'type': 0, 'category': cats[0]['name'],
        'categories': [c['name'] for c in cats], 'keywords': sorted({k for c in cats for k in c['keywords']}),
        'short_description': blurb,
        'description': '%s: %s Free to play in the browser, nothing to install.' % (g['name'], blurb),
        'icon_url': '%s/img/%s/icon.png' % (BASE, gid), 'front_url': '%s/img/%s/front.png' % (BASE, gid),
        'banner_url': '%s/img/%s/banner.png' % (BASE, gid), 'url': '%s/games/%s/index.html' % (BASE, gid),
        'players': g['players'], 'score': g['score'], 'position': position, 'adType': 0, 'source': DATA['source'],
    }


def by_players(games):
    return sorted(games, key=lambda g: -g['players'])


def in_category(cat_id):
    return [g for g in DATA['games'] if cat_id in g['categories']]


def field(req, name, kind):
    value = req.get(name)
    if not isinstance(value, kind) or isinstance(value, bool):
        raise BadRequest('%s missing or of the wrong type' % name)
    return value


def page(req, games):
    index, size = field(req, 'page_index', int), field(req, 'page_size', int)
    if index < 1 or size < 1:
        raise BadRequest('page_index and page_size start at 1')
    start = (index - 1) * size
    return {'list': [game_json(g, start + i + 1) for i, g in enumerate(games[start:start + size])],
            'total': len(games)}


def home(req):
    sections = [{'category': {'id': c['id'], 'name': c['name']},
                 'games': [game_json(g, i + 1) for i, g in enumerate(by_players(in_category(c['id']))[:SECTION_SIZE])]}
                for c in DATA['categories']]
    return {'recommend_games': [game_json(GAMES[gid], i + 1) for i, gid in enumerate(DATA['recommended'])],
            'category_games': [s for s in sections if s['games']]}


def labels(req):
    items = [{'id': i + 1, 'category_id': c['id'], 'name': c['name'], 'position': i}
             for i, c in enumerate(DATA['categories'])]
    return {'total': len(items), 'list': items}


def category_games(req):
    games = in_category(field(req, 'categoryid', int))
    return page(req, by_players(games) if req.get('order_by') == 'players' else games)


def popular_games(req):
    return page(req, by_players(DATA['games']))


def game_suit(req):
    g = GAMES.get(field(req, 'gameid', str))
    if g is None:
        return None
    similar = [s for s in by_players(in_category(g['categories'][0])) if s is not g][:SIMILAR_SIZE]
    return {'game': game_json(g, 1), 'similar_games': [game_json(s, i + 1) for i, s in enumerate(similar)]}


ENDPOINTS = {'gethomegames': home, 'getcategories': labels, 'getcategorygames': category_games,
             'getpopulargames': popular_games, 'getgamesuit': game_suit}


def answer(status, msg, data=None, reason=''):
    body = {'code': 0 if status == 200 else status, 'msg': msg, 'reason': reason, 'data': data}
    return status, 'application/json; charset=utf-8', json.dumps(body).encode()


def game_page(g):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
            '<title>%s</title></head><body style="margin:0;font-family:sans-serif;text-align:center">'
            '<img src="../../img/%s/banner.png" alt="" style="width:100%%"><h1>%s</h1><p>%s</p><p>Tap to start.</p>'
            '</body></html>' % (g['name'], g['gameid'], g['name'], CATS[g['categories'][0]]['blurb'])).encode()


def handle(method, path, query, headers, body, server):
    parts = path.strip('/').split('/')
    if len(parts) == 4 and parts[:2] == ['h5games', 'api'] and parts[3] == 'v1' and parts[2] in ENDPOINTS:
        if method != 'POST':
            return answer(405, 'method not allowed', reason='POST only')
        try:
            req = json.loads(body.decode('utf-8'))
            if not isinstance(req, dict):
                raise BadRequest('body is not a JSON object')
            server.record('game_api', {'endpoint': parts[2], 'body': req})
            data = ENDPOINTS[parts[2]](req)
        except (ValueError, BadRequest) as e:
            return answer(400, 'bad request', reason=str(e))
        if data is None:
            return answer(404, 'not found', reason='no game ' + req['gameid'])
        return answer(200, 'success', data)
    if len(parts) == 3 and parts[0] == 'img' and parts[1] in GAMES and parts[2][:-4] in IMAGE_SIZES \
            and parts[2].endswith('.png'):
        kind = parts[2][:-4]
        rgb = colour(parts[1], 0.6 if kind == 'icon' else 0.45, 0.9 if kind != 'banner' else 0.75)
        return 200, 'image/png', png(*IMAGE_SIZES[kind], rgb)
    if len(parts) == 3 and parts[0] == 'games' and parts[1] in GAMES and parts[2] == 'index.html':
        return 200, 'text/html; charset=utf-8', game_page(GAMES[parts[1]])
    return 404, 'text/plain', b'not found: ' + path.encode()
