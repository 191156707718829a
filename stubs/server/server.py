"""Stand-in for the Doremi app's server (the real one can't be had here): serves
the catalogue in catalogue.json, the media files in media/ and the pictures in
pictures/ beside this script. Standard library only.

Start:  python3 stubs/server/server.py [--port N]     (listens on 127.0.0.1:8090)

Endpoints (GET only):
  /api/featured/?offset=N          songs from index N, 6 per page
  /api/search/?q=TEXT&pageToken=T  songs whose title or channel contains TEXT, 4 per page
  /api/related/<id>/               same genre first, then the rest, at most 8
  /api/check/<lang>/<version>/     first message for lang with versionId >= version, or null
  /log/?v=<id>                     counts a download of song <id> (in memory)
  /download/?v=<id>                text/plain media URL of the song (empty body when it has none)
  /media/<file>                    audio/mp4 bytes
  /pictures/<file>                 image/png bytes
  /ads/                            the ad networks
A song is sent as {id, title, channel, description, picture (absolute URL), duration}.
"""
import argparse
import json
import os
import signal
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "catalogue.json"), encoding="utf-8") as f:
    DATA = json.load(f)
SONGS = DATA["songs"]
BY_ID = {s["id"]: s for s in SONGS}
DOWNLOADS = {}  # song id -> number of logged downloads


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def json(self, obj, status=200):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send(status, body, "application/json; charset=utf-8")

    def error(self, status):
        self.json({"code": status}, status)

    def base(self):
        return "http://" + self.headers.get("Host", "localhost:%d" % self.server.server_port) + "/"

    def song(self, s):
        return {"id": s["id"], "title": s["title"], "channel": s["channel"],
                "description": s["description"],
                "picture": self.base() + "pictures/" + s["picture"], "duration": s["duration"]}

    def page(self, songs, token=""):
        return {"pageToken": token, "items": [self.song(s) for s in songs]}

    def file(self, folder, name, ctype):
        folder = os.path.join(HERE, folder)
        if name.startswith(".") or name not in os.listdir(folder):
            return self.error(404)
        path = os.path.join(folder, name)
        if not os.path.isfile(path):
            return self.error(404)
        with open(path, "rb") as f:
            self.send(200, f.read(), ctype)

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        parts = [unquote(p) for p in url.path.split("/")[1:]]  # "/a/b/" -> ["a", "b", ""]
        route = parts[0] if parts else ""

        if parts == ["api", "featured", ""]:
            offset = query.get("offset", "")
            if not offset.isdecimal():
                return self.error(400)
            start = int(offset)
            return self.json(self.page(SONGS[start:start + 6]))

        if parts == ["api", "search", ""]:
            token = query.get("pageToken", "")
            if token and not token.isdecimal():
                return self.error(400)
            start = int(token or 0)
            q = query.get("q", "").lower()
            found = [s for s in SONGS if q in s["title"].lower() or q in s["channel"].lower()]
            more = start + 4 < len(found)
            return self.json(self.page(found[start:start + 4], str(start + 4) if more else ""))

        if len(parts) == 4 and parts[:2] == ["api", "related"] and parts[3] == "":
            me = BY_ID.get(parts[2])
            if me is None:
                return self.error(404)
            others = [s for s in SONGS if s is not me]
            same = [s for s in others if s["genre"] == me["genre"]]
            rest = [s for s in others if s["genre"] != me["genre"]]
            return self.json(self.page((same + rest)[:8]))

        if len(parts) == 5 and parts[:2] == ["api", "check"] and parts[4] == "":
            lang, version = parts[2], parts[3]
            if not version.isdecimal():
                return self.error(400)
            message = next((m for m in DATA["messages"] if m["language"] == lang
                            and int(m["versionId"]) >= int(version)), None)
            return self.json({"code": 200, "message": message})

        if parts in (["log", ""], ["download", ""]):
            v = query.get("v", "")
            if not v:
                return self.error(400)
            if v not in BY_ID:
                return self.error(404)
            if route == "log":
                DOWNLOADS[v] = DOWNLOADS.get(v, 0) + 1
                return self.json({"code": 200})
            media = BY_ID[v].get("media")
            body = (self.base() + "media/" + media) if media else ""
            return self.send(200, body.encode("utf-8"), "text/plain; charset=utf-8")

        if len(parts) == 2 and route == "media":
            return self.file("media", parts[1], "audio/mp4")
        if len(parts) == 2 and route == "pictures":
            return self.file("pictures", parts[1], "image/png")

        if parts == ["ads", ""]:
            return self.json({"items": [{"name": n} for n in DATA["ads"]]})

        self.error(404)

    def log_message(self, fmt, *args):
        print("%s %s" % (self.command, self.path), file=sys.stderr, flush=True)

    def log_request(self, code="-", size="-"):
        print("%s %s -> %s" % (self.command, self.path, code), file=sys.stderr, flush=True)


def main():
    parser = argparse.ArgumentParser(description="Stand-in server for the Doremi app.")
    parser.add_argument("--port", type=int, default=8090)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    signal.signal(signal.SIGINT, signal.default_int_handler)  # even if started with SIGINT ignored
    print("listening on http://localhost:%d/" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
