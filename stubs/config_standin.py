"""Stand-in for the remote-config service that com.android.manager.remoteconf.ConfigWrapper asks (config.example).

POST /adx/api/config/v1?salt=S, body base64(gzip(AES-CFB(request JSON))) with the key MD5(S) (remoteconf's CryptoKit
and AESUtils); the request names the remote keys it wants in "keys". The answer, in the same wrapping, is
{"code":0,"msg":"ok","data":{key: value}} with the requested keys that stubs/data/remote_config.json holds (read on
each request, so editing the file changes what the app gets).
"""
import base64, gzip, hashlib, json, os

import aes_cfb

HOSTS = ['config.example']
DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'remote_config.json')
IV = b'0102030405060708'


def decrypt(body, salt):
    return aes_cfb.cfb(hashlib.md5(salt.encode()).digest(), IV, gzip.decompress(base64.b64decode(body)), True)


def encrypt(data, salt):
    return base64.b64encode(gzip.compress(aes_cfb.cfb(hashlib.md5(salt.encode()).digest(), IV, data, False)))


def handle(method, path, query, headers, body, server):
    if method != 'POST' or path != '/adx/api/config/v1':
        return 404, 'text/plain', b'not found'
    salt = query.get('salt', [''])[0]
    try:
        req = json.loads(decrypt(body, salt))
    except Exception as e:
        return 400, 'text/plain', ('unreadable request: %s' % e).encode()
    server.record('remote_config_request', req)
    with open(DATA) as f:
        values = json.load(f)
    data = {k: values[k] for k in req.get('keys', []) if k in values}
    answer = json.dumps({'code': 0, 'msg': 'ok', 'data': data}).encode()
    return 200, 'application/octet-stream', encrypt(answer, salt)
