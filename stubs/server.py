#!/usr/bin/env python3
"""Stand-in servers for the app's placeholder hosts (*.example), all on one loopback port.

The app's setting (system property fastfun.hosts=127.0.0.1:PORT, see LocalHosts.java) turns
https://<host>.example/<path> into http://127.0.0.1:PORT/<host>.example/<path>; each host is served by the
module named in HOSTS. A module has handle(method, path, query, headers, body, server) returning
(status, content_type, bytes). Everything received is recorded: GET /__received__ answers the records as JSON
(and --record FILE appends them to a file, one JSON object a line).
Usage: python3 stubs/server.py [--port 8765] [--record FILE]   (prints "listening on PORT" when ready)
"""
import argparse, importlib, json, os, sys, threading
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qs

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
HOSTS = {}  # host -> module name, filled in by each stand-in: see the modules beside this file
for name in sorted(os.listdir(os.path.dirname(os.path.abspath(__file__)))):
    if name.endswith('_standin.py'):
        module = importlib.import_module(name[:-3])
        for host in module.HOSTS:
            HOSTS[host] = module


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def _serve(self):
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        parts = urlsplit(self.path)
        if parts.path == '/__received__':
            return self._answer(200, 'application/json', json.dumps(self.server.records).encode())
        host, _, rest = parts.path.lstrip('/').partition('/')
        module = HOSTS.get(host)
        if module is None:
            return self._answer(404, 'text/plain', b'no stand-in for ' + host.encode())
        status, ctype, data = module.handle(self.command, '/' + rest, parse_qs(parts.query), self.headers, body, self.server)
        self._answer(status, ctype, data)

    def _answer(self, status, ctype, data):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = _serve


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def record(self, kind, payload):
        """What a stand-in decoded from a request, kept where a run can read it."""
        entry = {'kind': kind, 'payload': payload}
        with self.lock:
            self.records.append(entry)
            if self.record_file:
                with open(self.record_file, 'a') as f:
                    f.write(json.dumps(entry) + '\n')


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--port', type=int, default=8765)
    ap.add_argument('--record')
    args = ap.parse_args()
    server = Server(('127.0.0.1', args.port), Handler)
    server.records, server.lock, server.record_file = [], threading.Lock(), args.record
    print('listening on', server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
