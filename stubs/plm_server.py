#!/usr/bin/env python3
"""Stub PLM server: a small working replacement of the fashion PLM server the app talks to.

It serves what the app calls, with the JSON shapes its model classes read, from the data in
plm_data.json beside it: the version check, the feature rights of a user, sessions (Basic
credentials in, session id out, deleted on logout), saved searches and the products they select,
each product's GO data and its CAD and BOM cards, pictures drawn as solid-colour PNGs, and
binary uploads that, once linked to a product, become its picture.

Every data call needs a live X-SessionId. Every URL it returns points back at its own address.

    python3 stubs/plm_server.py PORT      (listens on 127.0.0.1; prints "listening on PORT")
"""
import base64
import json
import os
import re
import secrets
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "plm_data.json")
REST = "/enterpriseserver-web/rest"


def png(rgb, size):
    """A size x size PNG of one colour."""
    row = b"\0" + bytes(rgb) * size
    raw = zlib.compress(row * size)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", raw) + chunk(b"IEND", b""))


def hex_rgb(colour):
    return [int(colour[i:i + 2], 16) for i in (1, 3, 5)]


class Plm:
    """The server's state: the data file, the live sessions and the uploaded binaries."""

    def __init__(self, data):
        self.data = data
        self.products = {p["id"]: p for p in data["products"]}
        self.cards = {c["id"]: c for p in data["products"] for c in p["cards"]}
        self.sessions = {}
        self.binaries = []
        self.lock = threading.Lock()

    def user(self, login):
        return next((u for u in self.data["users"] if u["login"] == login), None)

    def matches(self, product, criteria):
        """A product is in a search when it meets every criterion: a classif criterion by one of
        its classif names, an axe criterion by one of its axe ids."""
        for criterion in criteria:
            if criterion["type"] == "classif":
                wanted = {v["value"] for v in criterion["values"]}
                have = {self.data["classifs"][c]["name"] for c in product["classifs"]}
            elif criterion["type"] == "axe":
                wanted = {v["value"] for v in criterion["values"] if v["name"] == "axifyableValue"}
                have = set(product["axes"])
            else:
                continue
            if not wanted & have:
                return False
        return True


class Handler(BaseHTTPRequestHandler):
    plm = None  # set by serve()

    def log_message(self, fmt, *args):
        if os.environ.get("PLM_STUB_LOG"):
            super().log_message(fmt, *args)

    # ---- plumbing

    @property
    def base(self):
        host, port = self.server.server_address[:2]
        return "http://%s:%d" % (host, port)

    def link(self, path, rel=None):
        entry = {"href": self.base + path}
        if rel:
            entry["rel"] = rel
        return entry

    def send(self, status, body=b"", content_type="application/json", headers=None):
        if isinstance(body, (dict, list)):
            body = json.dumps(body).encode("utf-8")
        self.send_response(status)
        for name, value in (headers or {}).items():
            self.send_header(name, value)
        if body:
            self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length else b""

    def session_user(self):
        return self.plm.sessions.get(self.headers.get("X-SessionId") or "")

    def route(self, method):
        url = urlsplit(self.path)
        query = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        path = url.path.rstrip("/")
        if method == "GET" and path == "/platform/rest/version":
            return self.send(200, {"version": "stub"})
        m = re.fullmatch(r"/fade/rest/features/([^/]+)/users/([^/]+)", path)
        if method == "GET" and m:
            user = self.plm.user(m.group(2))
            return self.send(200 if user and m.group(1) in user["features"] else 404)
        if method == "POST" and path == REST + "/sessions":
            return self.login()
        if not path.startswith(REST + "/"):
            return self.send(404)
        if self.session_user() is None:
            return self.send(401, {"error": "no live session"})
        for pattern, methods, action in ROUTES:
            m = re.fullmatch(pattern, path[len(REST):])
            if m and method in methods:
                return action(self, query, *m.groups())
        return self.send(404)

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PUT(self):
        self.route("PUT")

    def do_DELETE(self):
        self.route("DELETE")

    # ---- sessions

    def login(self):
        auth = self.headers.get("Authorization") or ""
        try:
            if not auth.startswith("Basic "):
                raise ValueError(auth)
            login, password = base64.b64decode(auth[len("Basic "):], validate=True).decode("utf-8").split(":", 1)
        except ValueError:
            return self.send(401)
        user = self.plm.user(login)
        if user is None or user["password"] != password:
            return self.send(401)
        session_id = secrets.token_hex(16)
        self.plm.sessions[session_id] = login
        self.send(201, {"sessionId": session_id})

    def logout(self, query, session_id):
        if self.headers.get("X-SessionId") != session_id:
            return self.send(401)
        del self.plm.sessions[session_id]
        self.send(204)

    # ---- searches and products

    def searches(self, query):
        self.send(200, [{
            "id": s["id"], "name": s["name"],
            "links": [self.link("%s/styles-saved-searchs/%s/styles?limit=100" % (REST, s["id"]), "styles")],
            "criterias": s["criterias"],
        } for s in sorted(self.plm.data["searches"], key=lambda s: s["id"])])

    def search_styles(self, query, search_id):
        search = next((s for s in self.plm.data["searches"] if s["id"] == search_id), None)
        if search is None:
            return self.send(404)
        found = [p for p in self.plm.data["products"] if self.plm.matches(p, search["criterias"])]
        found = found[:int(query.get("limit", len(found)))]
        self.send(200, [self.product_json(p, query.get("withClassifs") == "true",
                                          query.get("withAttributes") == "true") for p in found])

    def product_json(self, product, with_classifs, with_axes):
        pid = product["id"]
        result = {
            "id": pid, "techCode": product["techCode"], "designCode": product["designCode"],
            "version": product["version"],
            "links": [self.link("%s/products/%s/thumbnail" % (REST, pid), "thumbnail"),
                      self.link("%s/products/%s/dockets" % (REST, pid), "dockets"),
                      self.link("%s/products/%s/go" % (REST, pid), "go")],
        }
        if with_classifs:
            result["classifs"] = [dict(self.plm.data["classifs"][c], id=c) for c in product["classifs"]]
        if with_axes:
            result["axes"] = [dict(self.plm.data["axes"][a], id=a) for a in product["axes"]]
        return result

    def colors_json(self, ids, default):
        items = []
        for cid in ids:
            colour = self.plm.data["colors"][cid]
            r, g, b = colour["rgb"]
            items.append({"id": cid, "name": colour["name"], "rgb": {"r": r, "g": g, "b": b},
                          "defaultColor": cid == default})
        return {"items": items}

    @staticmethod
    def sizes_json(names, default):
        return {"items": [{"id": "SZ-" + n, "name": n, "defaultSize": n == default} for n in names]}

    def material_json(self, mid):
        material = self.plm.data["materials"][mid]
        return {"id": mid, "codeAlpha1": material["codeAlpha1"], "codeAlpha2": material["codeAlpha2"],
                "version": {"number": material["version"]},
                "links": [self.link("%s/pictures/materials/%s" % (REST, mid))]}

    def product(self, product_id):
        return self.plm.products.get(product_id)

    def go(self, query, product_id):
        product = self.product(product_id)
        if product is None:
            return self.send(404)
        go = product["go"]
        self.send(200, {
            "links": [self.link("%s/products/%s/thumbnail" % (REST, product_id)),
                      self.link("%s/products/%s/go/details" % (REST, product_id))],
            "colors": self.colors_json(go["colors"], go["defaultColor"]),
            "sizes": self.sizes_json(go["sizes"], go["defaultSize"]),
        })

    def go_details(self, query, product_id):
        product = self.product(product_id)
        if product is None:
            return self.send(404)
        go = product["go"]
        cost = dict(go["targetCost"])
        if "currency" in cost:
            cost["currency"] = {"symbol": cost["currency"]}
        self.send(200, {
            "links": [self.link("%s/products/%s/thumbnail" % (REST, product_id))],
            "description": go["description"],
            "detailInformation": {
                "classifs": {"items": [{"name": self.plm.data["classifs"][c]["name"]} for c in product["classifs"]]},
                "mainComponent": self.material_json(go["mainComponent"]) if go["mainComponent"] else {},
            },
            "targetCost": cost,
        })

    def dockets(self, query, product_id):
        product = self.product(product_id)
        if product is None:
            return self.send(404)
        usable_only = query.get("excludeNonUsable") == "true"
        result = []
        for card in product["cards"]:
            if usable_only and not card["usable"]:
                continue
            entry = {
                "id": card["id"], "specificationType": card["type"] + "-specifications",
                "defaultInstance": card["defaultInstance"], "instanceName": card["instanceName"],
                "instanceStatus": card["instanceStatus"], "instanceType": card["instanceType"],
                "productCategoryName": self.plm.data["classifs"][product["classifs"][0]]["listName"],
                "specificationDefName": card["specificationDefName"],
                "links": [self.link("%s/dockets/%s" % (REST, card["id"]))],
            }
            if card["type"] == "cad":
                entry["mainInformation"] = {"mainVariant": {"modelName": card["model"], "variantName": card["variant"]}}
            else:
                first = card["components"][:1]
                entry["mainInformation"] = {"mainComponent": self.material_json(first[0]) if first else {}}
            result.append(entry)
        self.send(200, result)

    def docket(self, query, card_id):
        card = self.plm.cards.get(card_id)
        if card is None:
            return self.send(404)
        if card["type"] == "bom":
            return self.send(200, {
                "colors": self.colors_json(card["colors"], None),
                "sizes": self.sizes_json(card["sizes"], None),
                "components": {"items": [self.material_json(m) for m in card["components"]]},
            })
        pictures = "%s/pictures/dockets/%s/%%s/%%d" % (REST, card_id)
        self.send(200, {
            "pieces": {"items": [{"id": "%s-piece-%d" % (card_id, i), "name": name, "fabricType": fabric,
                                  "links": [self.link(pictures % ("pieces", i))]}
                                 for i, (name, fabric, _) in enumerate(card["pieces"])]},
            "charts": {"items": [{"id": "%s-chart-%d" % (card_id, i), "name": name}
                                 for i, name in enumerate(card["charts"])]},
            "prototypes": {"items": [{"id": "%s-proto-%d" % (card_id, i), "name": name, "defaultPrototype": default,
                                      "madeWithVariant": variant, "links": [self.link(pictures % ("prototypes", i))]}
                                     for i, (name, default, variant, _) in enumerate(card["prototypes"])]},
            "markers": {"items": [{"id": "%s-marker-%d" % (card_id, i), "name": name, "width": width,
                                   "resultLength": length, "efficiency": efficiency, "madeWithVariant": variant,
                                   "links": [self.link(pictures % ("markers", i))]}
                                  for i, (name, width, length, efficiency, variant, _) in enumerate(card["markers"])]},
        })

    # ---- pictures and binaries

    def thumbnail(self, query, product_id):
        product = self.product(product_id)
        if product is None:
            return self.send(404)
        binary = product.get("binary")
        if binary is not None:
            data, content_type = self.plm.binaries[binary]
            return self.send(200, data, content_type)
        size = 256 if query.get("size") == "extra-large" else 64
        self.send(200, png(hex_rgb(product["picture"]), size), "image/png")

    def material_picture(self, query, material_id):
        material = self.plm.data["materials"].get(material_id)
        if material is None:
            return self.send(404)
        self.send(200, png(hex_rgb(material["picture"]), 48), "image/png")

    def docket_picture(self, query, card_id, kind, index):
        card = self.plm.cards.get(card_id)
        items = card.get(kind, []) if card else []
        if int(index) >= len(items):
            return self.send(404)
        self.send(200, png(hex_rgb(items[int(index)][-1]), 48), "image/png")

    def upload(self, query):
        if not query.get("path") or not query.get("name"):
            return self.send(400)
        with self.plm.lock:
            self.plm.binaries.append((self.body(), "image/jpeg"))
            binary = len(self.plm.binaries) - 1
        self.send(201, headers={"Location": "%s%s/binary-files/%d/content" % (self.base, REST, binary)})

    def binary(self, query, binary):
        if int(binary) >= len(self.plm.binaries):
            return self.send(404)
        data, content_type = self.plm.binaries[int(binary)]
        self.send(200, data, content_type)

    def link_representation(self, query, product_id):
        product = self.product(product_id)
        try:
            binary = json.loads(self.body().decode("utf-8"))["id"]
        except (ValueError, KeyError, TypeError):
            return self.send(400)
        if product is None or not isinstance(binary, int) or not 0 <= binary < len(self.plm.binaries):
            return self.send(404)
        product["binary"] = binary
        self.send(200, {"id": binary})


ROUTES = [
    (r"/sessions/([^/]+)", ("DELETE",), Handler.logout),
    (r"/styles-saved-searchs", ("GET",), Handler.searches),
    (r"/styles-saved-searchs/([^/]+)/styles", ("GET",), Handler.search_styles),
    (r"/products/([^/]+)/go", ("GET",), Handler.go),
    (r"/products/([^/]+)/go/details", ("GET",), Handler.go_details),
    (r"/products/([^/]+)/dockets", ("GET",), Handler.dockets),
    (r"/products/([^/]+)/thumbnail", ("GET",), Handler.thumbnail),
    (r"/products/([^/]+)/representations/default", ("POST",), Handler.link_representation),
    (r"/dockets/([^/]+)", ("GET",), Handler.docket),
    (r"/pictures/materials/([^/]+)", ("GET",), Handler.material_picture),
    (r"/pictures/dockets/([^/]+)/(pieces|prototypes|markers)/(\d+)", ("GET",), Handler.docket_picture),
    (r"/binary-files", ("PUT",), Handler.upload),
    (r"/binary-files/(\d+)/content", ("GET",), Handler.binary),
]


def serve(port):
    with open(DATA_FILE, encoding="utf-8") as f:
        Handler.plm = Plm(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    serve(int(sys.argv[1]) if len(sys.argv) > 1 else 0)
