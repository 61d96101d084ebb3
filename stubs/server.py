#!/usr/bin/env python3
"""Stand-in for the player's server: serves the content files under stubs/www (with
Content-Length and Last-Modified) and takes every POST, printing its path and form fields and
answering 200 with them.

Usage: python3 stubs/server.py [port] [address]
(defaults: the port of serverURL in player.properties, 127.0.0.1)"""
import functools, http.server, json, os, re, sys, urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
PROPERTIES = os.path.join(HERE, "..", "src", "main", "resources", "player.properties")


class Handler(http.server.SimpleHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8", "replace")
        fields = urllib.parse.parse_qs(body, keep_blank_values=True)
        print("POST", self.path, json.dumps(fields), flush=True)
        answer = json.dumps({"path": self.path, "received": fields}).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)


def default_port():
    with open(PROPERTIES) as f:
        match = re.search(r"^serverURL=.*:(\d+)/", f.read(), re.M)
    return int(match.group(1)) if match else 8765


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else default_port()
    address = sys.argv[2] if len(sys.argv) > 2 else "127.0.0.1"
    handler = functools.partial(Handler, directory=os.path.join(HERE, "www"))
    print("serving stubs/www on http://%s:%d/" % (address, port), flush=True)
    http.server.ThreadingHTTPServer((address, port), handler).serve_forever()
