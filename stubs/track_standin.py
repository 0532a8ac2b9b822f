"""Stand-in for the analytics back ends that analytics.Tracker posts to.

- logs.example: the event-log collector. POST /logstores/<store>/track with headers x-log-apiversion and
  x-log-bodyrawsize (the body's byte count) and the body {"__logs__":[{...}]} (analytics.EventReporter); each log
  is recorded as "event_log" (its event_info JSON decoded).
- data.example: the data-upload endpoint. POST /da/api/data/v1 with {mediakey, channel, encoding:"gzip|base64",
  list:[{k: event id, v: base64(gzip(UpLoadData JSON))}], client_id, dev_id, app_aid} (analytics.DataUploadTask);
  each list item is recorded as "data_upload" with the UpLoadData decoded (and its list of params JSON too).
"""
import base64, gzip, json

HOSTS = ['logs.example', 'data.example']


def _json(text):
    try:
        return json.loads(text)
    except (TypeError, ValueError):
        return text


def handle(method, path, query, headers, body, server):
    if method == 'POST' and path.startswith('/logstores/') and path.endswith('/track'):
        if headers.get('x-log-apiversion') != '0.6.0':
            return 400, 'application/json', b'{"errorCode":"MissingAPIVersion"}'
        if headers.get('x-log-bodyrawsize') != str(len(body)):
            return 400, 'application/json', b'{"errorCode":"InvalidBodyRawSize"}'
        try:
            logs = json.loads(body)['__logs__']
        except (ValueError, KeyError, TypeError):
            return 400, 'application/json', b'{"errorCode":"PostBodyInvalid"}'
        for log in logs:
            log = dict(log, event_info=_json(log.get('event_info')))
            server.record('event_log', {'logstore': path.split('/')[2], 'log': log})
        return 200, 'application/json', b''
    if method == 'POST' and path == '/da/api/data/v1':
        try:
            req = json.loads(body)
            items = [(item['k'], json.loads(gzip.decompress(base64.b64decode(item['v'])))) for item in req['list']]
        except (ValueError, KeyError, TypeError, OSError):
            return 400, 'application/json', b'{"code":400,"msg":"unreadable body"}'
        base = {k: v for k, v in req.items() if k != 'list'}
        for event, data in items:
            data['list'] = [_json(p) for p in data.get('list') or []]
            server.record('data_upload', dict(base, event=event, data=data))
        return 200, 'application/json', b'{"code":0,"msg":"ok"}'
    return 404, 'text/plain', b'not found'
