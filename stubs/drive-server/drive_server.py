#!/usr/bin/env python3
"""Google Drive stand-in server (the real Drive can't be had here).

A small replacement for the part of the Drive v3 REST API that the app's backups use, all in the
appDataFolder space: files list (q, orderBy, pageSize, fields ignored), create and update with
resumable or multipart upload, get (metadata, or content with alt=media and Range), delete.
Files are kept in a folder: <dir>/<id>.json (metadata) and <dir>/<id>.bin (content).

    python3 stubs/drive-server/drive_server.py [--port 8765] [--dir target/drive-appdata]

The app's Drive client reaches it through the string resource drive_root_url
(http://localhost:8765/). Any "Authorization: Bearer ..." token is accepted; none is refused.
"""
import argparse
import datetime
import gzip
import json
import os
import re
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

LOCK = threading.Lock()
SESSIONS = {}  # upload_id -> {"id": file id or None, "meta": dict, "data": bytearray}
DIR = "."


def now():
    return datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.%f")[:-3] + "Z"


def parse_time(text):
    text = text.strip().replace("Z", "+00:00")
    if re.match(r".*T\d\d:\d\d:\d\d(\.\d+)?$", text):
        text += "+00:00"
    return datetime.datetime.fromisoformat(text)


def meta_path(fid):
    return os.path.join(DIR, fid + ".json")


def data_path(fid):
    return os.path.join(DIR, fid + ".bin")


def load(fid):
    if not re.match(r"^[\w-]+$", fid) or not os.path.exists(meta_path(fid)):
        return None
    with open(meta_path(fid)) as f:
        return json.load(f)


def save(meta, data=None):
    if data is not None:
        with open(data_path(meta["id"]), "wb") as f:
            f.write(data)
        meta["size"] = str(len(data))
    with open(meta_path(meta["id"]), "w") as f:
        json.dump(meta, f)


def all_files():
    out = []
    for name in os.listdir(DIR):
        if name.endswith(".json"):
            m = load(name[:-5])
            if m:
                out.append(m)
    return out


def split_top(q, word):
    """Splits q on ' word ' outside quotes and braces (case-insensitive)."""
    parts, depth, quote, cur, i = [], 0, False, "", 0
    pat = re.compile(r"\s+" + word + r"\s+", re.I)
    while i < len(q):
        c = q[i]
        if c == "'" and (i == 0 or q[i - 1] != "\\"):
            quote = not quote
        elif not quote and c == "{":
            depth += 1
        elif not quote and c == "}":
            depth -= 1
        if not quote and depth == 0:
            m = pat.match(q, i)
            if m:
                parts.append(cur)
                cur = ""
                i = m.end()
                continue
        cur += c
        i += 1
    parts.append(cur)
    return [p.strip() for p in parts if p.strip()]


def term_matches(term, meta):
    negate = False
    m = re.match(r"(?i)^not\s+(.*)$", term)
    if m:
        negate, term = True, m.group(1).strip()
    m = re.match(r"(?i)^modifiedTime\s*(>=|<=|>|<|=|!=)\s*'([^']*)'$", term)
    if m:
        a, b = parse_time(meta["modifiedTime"]), parse_time(m.group(2))
        ok = {">=": a >= b, "<=": a <= b, ">": a > b, "<": a < b, "=": a == b, "!=": a != b}[m.group(1)]
    else:
        m = re.match(r"(?i)^appProperties\s+has\s*\{\s*key\s*=\s*'([^']*)'\s+and\s+value\s*=\s*'([^']*)'\s*\}$", term)
        if m:
            ok = (meta.get("appProperties") or {}).get(m.group(1)) == m.group(2)
        else:
            m = re.match(r"(?i)^(name|description)\s*=\s*'([^']*)'$", term)
            if m:
                ok = meta.get(m.group(1).lower()) == m.group(2)
            elif re.match(r"(?i)^trashed\s*=\s*false$", term):
                ok = True
            else:
                raise ValueError("unsupported query term: " + term)
    return ok != negate


def query(q, meta):
    return all(term_matches(t, meta) for t in split_top(q, "and")) if q else True


def sort_files(files, order_by):
    for key in reversed([k.strip() for k in (order_by or "").split(",") if k.strip()]):
        field, _, direction = key.partition(" ")
        reverse = direction.strip().lower() == "desc"
        if field == "modifiedTime":
            files.sort(key=lambda f: parse_time(f["modifiedTime"]), reverse=reverse)
        elif field in ("name", "createdTime"):
            files.sort(key=lambda f: f.get(field, ""), reverse=reverse)
        else:
            raise ValueError("unsupported orderBy: " + key)
    return files


def new_meta(body):
    stamp = now()
    meta = {"kind": "drive#file", "id": uuid.uuid4().hex, "name": body.get("name", "Untitled"),
            "mimeType": body.get("mimeType", "application/octet-stream"),
            "parents": body.get("parents") or ["appDataFolder"], "createdTime": stamp,
            "modifiedTime": body.get("modifiedTime") or stamp, "size": "0", "spaces": ["appDataFolder"]}
    for k in ("description", "appProperties"):
        if k in body:
            meta[k] = body[k]
    return meta


def apply_patch(meta, body):
    for k in ("name", "description", "mimeType"):
        if k in body:
            meta[k] = body[k]
    if "appProperties" in body:
        props = dict(meta.get("appProperties") or {})
        props.update(body["appProperties"] or {})
        meta["appProperties"] = props
    meta["modifiedTime"] = body.get("modifiedTime") or now()
    return meta


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        print("drive-stand-in: " + fmt % args, flush=True)

    def reply(self, code, obj=None, headers=None, raw=None):
        body = raw if raw is not None else (json.dumps(obj).encode() if obj is not None else b"")
        self.send_response(code)
        if obj is not None:
            self.send_header("Content-Type", "application/json; charset=UTF-8")
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if body and self.command != "HEAD":
            self.wfile.write(body)

    def error(self, code, message, reason="badRequest"):
        self.reply(code, {"error": {"code": code, "message": message,
                                   "errors": [{"domain": "global", "reason": reason, "message": message}]}})

    def body(self):
        if getattr(self, "_body", None) is not None:
            return self._body
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    break
                data += self.rfile.read(size)
                self.rfile.readline()
        else:
            n = int(self.headers.get("Content-Length") or 0)
            data = self.rfile.read(n) if n else b""
        if "gzip" in (self.headers.get("Content-Encoding") or "").lower():
            data = gzip.decompress(data)
        self._body = data
        return data

    def route(self, method):
        self._body = None
        self.body()
        if not (self.headers.get("Authorization") or "").startswith("Bearer "):
            return self.error(401, "Login Required", "required")
        url = urlparse(self.path)
        args = {k: v[-1] for k, v in parse_qs(url.query).items()}
        method = (self.headers.get("X-HTTP-Method-Override") or method).upper()
        path = url.path
        try:
            with LOCK:
                if path == "/drive/v3/files" and method == "GET":
                    return self.list_files(args)
                m = re.match(r"^/drive/v3/files/([\w-]+)$", path)
                if m and method == "GET":
                    return self.get_file(m.group(1), args)
                if m and method == "DELETE":
                    meta = load(m.group(1))
                    if not meta:
                        return self.error(404, "File not found: " + m.group(1), "notFound")
                    os.remove(meta_path(meta["id"]))
                    if os.path.exists(data_path(meta["id"])):
                        os.remove(data_path(meta["id"]))
                    return self.reply(204)
                if m and method == "PATCH":
                    meta = load(m.group(1))
                    if not meta:
                        return self.error(404, "File not found: " + m.group(1), "notFound")
                    save(apply_patch(meta, json.loads(self.body() or b"{}")))
                    return self.reply(200, meta)
                if path == "/drive/v3/files" and method == "POST":
                    meta = new_meta(json.loads(self.body() or b"{}"))
                    save(meta, b"")
                    return self.reply(200, meta)
                m = re.match(r"^/upload/drive/v3/files(?:/([\w-]+))?$", path)
                if m:
                    return self.upload(m.group(1), method, args)
        except ValueError as e:
            return self.error(400, str(e), "invalid")
        return self.error(404, "Not found: " + method + " " + path, "notFound")

    def list_files(self, args):
        if "appDataFolder" not in (args.get("spaces") or "drive").split(","):
            return self.reply(200, {"kind": "drive#fileList", "files": []})
        files = [f for f in all_files() if query(args.get("q", ""), f)]
        files = sort_files(files, args.get("orderBy", ""))
        size = int(args.get("pageSize") or 100)
        return self.reply(200, {"kind": "drive#fileList", "files": files[:size]})

    def get_file(self, fid, args):
        meta = load(fid)
        if not meta:
            return self.error(404, "File not found: " + fid, "notFound")
        if args.get("alt") != "media":
            return self.reply(200, meta)
        with open(data_path(fid), "rb") as f:
            data = f.read()
        rng = re.match(r"bytes=(\d+)-(\d*)", self.headers.get("Range") or "")
        if not rng:
            return self.reply(200, raw=data, headers={"Content-Type": meta["mimeType"]})
        start = int(rng.group(1))
        end = min(int(rng.group(2)) if rng.group(2) else len(data) - 1, len(data) - 1)
        if start >= len(data) and len(data) > 0:
            return self.reply(416, raw=b"", headers={"Content-Range": "bytes */%d" % len(data)})
        return self.reply(206, raw=data[start:end + 1], headers={
            "Content-Type": meta["mimeType"], "Content-Range": "bytes %d-%d/%d" % (start, max(end, start), len(data))})

    def upload(self, fid, method, args):
        kind = args.get("uploadType", "media")
        if fid and not load(fid):
            return self.error(404, "File not found: " + fid, "notFound")
        if kind == "resumable" and "upload_id" not in args:
            body = json.loads(self.body() or b"{}")
            sid = uuid.uuid4().hex
            SESSIONS[sid] = {"id": fid, "meta": body, "data": bytearray()}
            host = self.headers.get("Host") or "localhost"
            loc = "http://%s%s?uploadType=resumable&upload_id=%s" % (host, urlparse(self.path).path, sid)
            return self.reply(200, headers={"Location": loc})
        if kind == "resumable":
            session = SESSIONS.get(args["upload_id"])
            if session is None:
                return self.error(404, "Upload session not found", "notFound")
            chunk = self.body()
            crange = re.match(r"bytes (\d+)-(\d+)/(\d+|\*)", self.headers.get("Content-Range") or "")
            total = None
            if crange:
                start = int(crange.group(1))
                del session["data"][start:]
                total = None if crange.group(3) == "*" else int(crange.group(3))
            session["data"] += chunk
            if total is not None and len(session["data"]) < total:
                return self.reply(308, headers={"Range": "bytes=0-%d" % (len(session["data"]) - 1)})
            del SESSIONS[args["upload_id"]]
            return self.finish_upload(session["id"], session["meta"], bytes(session["data"]))
        if kind == "multipart":
            ctype = self.headers.get("Content-Type") or ""
            boundary = re.search(r'boundary="?([^";]+)"?', ctype)
            if not boundary:
                return self.error(400, "multipart body without boundary", "invalid")
            parts = self.body().split(b"--" + boundary.group(1).encode())
            parts = [p for p in parts if p.strip() and p.strip() != b"--"]
            sections = [p.split(b"\r\n\r\n", 1)[1] if b"\r\n\r\n" in p else b"" for p in parts]
            meta = json.loads(sections[0].strip() or b"{}")
            data = sections[1][:-2] if len(sections) > 1 and sections[1].endswith(b"\r\n") else (sections[1] if len(sections) > 1 else b"")
            return self.finish_upload(fid, meta, data)
        return self.finish_upload(fid, {}, self.body())

    def finish_upload(self, fid, body, data):
        meta = apply_patch(load(fid), body) if fid else new_meta(body)
        save(meta, data)
        return self.reply(200, meta)

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PUT(self):
        self.route("PUT")

    def do_PATCH(self):
        self.route("PATCH")

    def do_DELETE(self):
        self.route("DELETE")


def main():
    global DIR
    ap = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--dir", default="target/drive-appdata")
    a = ap.parse_args()
    DIR = a.dir
    os.makedirs(DIR, exist_ok=True)
    print("Drive stand-in on http://localhost:%d/ keeping files in %s" % (a.port, DIR), flush=True)
    ThreadingHTTPServer(("localhost", a.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
