#!/usr/bin/env python3
"""Stand-in for Amazon S3, as the AWS Android SDK's TransferManager/AmazonS3Client use it for the
app's photo uploads, and as the image loader then reads the uploaded photos back.

Handles PUT object (plain, HTTP-chunked or SigV4 "aws-chunked" bodies), PUT object?acl (the canned
ACL from x-amz-acl), GET/HEAD object, for virtual-host style hosts (<bucket>.s3.amazonaws.com,
<bucket>.s3-eu-west-1.amazonaws.com, ...) and path style (/<bucket>/<key> on any other host).
Signatures are not checked. Objects live in memory; an object is served to a request without an
Authorization header only once its ACL is public-read. GET /_state lists what is stored.

    python3 stubs/server/s3.py --port 8766 [--cert cert.pem --key key.pem]
"""
import argparse
import hashlib
import json
import re
import ssl
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

OBJECTS = {}
LOCK = threading.Lock()
REGION = "eu-west-1"


def aws_unchunk(data):
    """Body of a SigV4 streaming upload: "<hex size>;chunk-signature=...\\r\\n<bytes>\\r\\n" ... size 0."""
    out, pos = b"", 0
    while True:
        eol = data.index(b"\r\n", pos)
        size = int(data[pos:eol].split(b";")[0], 16)
        if size == 0:
            return out
        out += data[eol + 2:eol + 2 + size]
        pos = eol + 2 + size + 2


class S3(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"  # so that "Expect: 100-continue" is answered

    def target(self):
        url = urlparse(self.path)
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        m = re.match(r"^(.+?)\.s3[.-]", host)
        if m:
            bucket, key = m.group(1), unquote(url.path).lstrip("/")
        else:
            bucket, _, key = unquote(url.path).lstrip("/").partition("/")
        return bucket, key, parse_qs(url.query, keep_blank_values=True)

    def body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip(), 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    break
                data += self.rfile.read(size)
                self.rfile.readline()
        else:
            data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if (self.headers.get("x-amz-content-sha256") or "").startswith("STREAMING-") \
                or "aws-chunked" in (self.headers.get("Content-Encoding") or ""):
            data = aws_unchunk(data)
        return data

    def reply(self, code, data=b"", headers=None, head=False):
        self.send_response(code)
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.send_header("x-amz-request-id", hashlib.md5(self.path.encode()).hexdigest()[:16].upper())
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if not head:
            self.wfile.write(data)

    def error(self, code, name, message, head=False):
        xml = '<?xml version="1.0" encoding="UTF-8"?>\n<Error><Code>%s</Code><Message>%s</Message></Error>' % (name, message)
        self.reply(code, xml.encode(), {"Content-Type": "application/xml"}, head)

    def do_PUT(self):
        bucket, key, query = self.target()
        data = self.body()
        if not bucket or not key:
            return self.error(400, "InvalidRequest", "A bucket and a key are needed")
        with LOCK:
            if "acl" in query:
                obj = OBJECTS.get((bucket, key))
                if not obj:
                    return self.error(404, "NoSuchKey", "The specified key does not exist.")
                obj["acl"] = self.headers.get("x-amz-acl") or "private"
                return self.reply(200)
            etag = hashlib.md5(data).hexdigest()
            OBJECTS[(bucket, key)] = {"data": data, "etag": etag, "acl": self.headers.get("x-amz-acl") or "private",
                                      "type": self.headers.get("Content-Type") or "binary/octet-stream"}
        self.reply(200, headers={"ETag": '"%s"' % etag})

    def do_GET(self, head=False):
        bucket, key, _ = self.target()
        if bucket == "_state" and not key:
            with LOCK:
                state = {"%s/%s" % k: {"size": len(v["data"]), "etag": v["etag"], "acl": v["acl"], "type": v["type"]}
                         for k, v in OBJECTS.items()}
            return self.reply(200, json.dumps(state, indent=1).encode(), {"Content-Type": "application/json"}, head)
        if bucket and not key:  # HEAD bucket: the SDK asks where the bucket lives before its first request
            return self.reply(200, headers={"x-amz-bucket-region": REGION}, head=head)
        with LOCK:
            obj = OBJECTS.get((bucket, key))
        if not obj:
            return self.error(404, "NoSuchKey", "The specified key does not exist.", head)
        if obj["acl"] not in ("public-read", "public-read-write") and not self.headers.get("Authorization"):
            return self.error(403, "AccessDenied", "Access Denied", head)
        self.reply(200, obj["data"], {"Content-Type": obj["type"], "ETag": '"%s"' % obj["etag"]}, head)

    def do_HEAD(self):
        self.do_GET(head=True)


def main():
    ap = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    ap.add_argument("--port", type=int, default=8766)
    ap.add_argument("--cert", help="PEM certificate: serve HTTPS (the SDK's default scheme)")
    ap.add_argument("--key", help="PEM private key for --cert")
    args = ap.parse_args()
    httpd = ThreadingHTTPServer(("127.0.0.1", args.port), S3)
    scheme = "http"
    if args.cert:
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(args.cert, args.key)
        httpd.socket = ctx.wrap_socket(httpd.socket, server_side=True)
        scheme = "https"
    print("listening on %s://127.0.0.1:%d/" % (scheme, httpd.server_port), flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
