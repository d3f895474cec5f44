#!/usr/bin/env python3
"""Stand-in for the app's own back end: the server behind the endpoint URL typed at login.

Serves every route the app's retrofit.ApiInterface calls (see shared API.md) under the base URL
http://127.0.0.1:PORT/ (any prefix before "/api/" is accepted too). State lives in memory, seeded
from a JSON file at start, so every start is fresh. Answers are computed from that state and the
request. Also serves GET /_state (the whole state, for tests) and GET /media/<file> (files in
stubs/server/media/).

    python3 stubs/server/server.py --port 8765 [--data stubs/server/seed.json]

In the seed file "{base}" becomes http://127.0.0.1:PORT/ and "{today}"/"{yesterday}" the dates.
"""
import argparse
import datetime
import json
import os
import re
import secrets
import sys
import threading
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
STATUSES = ["Unassigned", "Assigned", "In transit", "Completed", "Cancelled"]
CLOSED = ("completed", "cancelled")
PUBLIC = ("login", "qr_login", "forgetPassword")


class ApiError(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code, self.message = code, message


def now():
    return datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def same(a, b):
    return str(a if a is not None else "").strip().lower() == str(b if b is not None else "").strip().lower()


def norm_mac(s):
    return str(s or "").replace(":", "").strip().lower()


def norm_date(s):
    """Server dates are yyyy-MM-dd; a shown date dd/MM/yyyy is turned into that."""
    m = re.fullmatch(r"(\d{2})/(\d{2})/(\d{4})", str(s or "").strip())
    return "%s-%s-%s" % (m[3], m[2], m[1]) if m else s


def norm_time(s):
    """Server times are HH:mm:ss; a shown time HH:mm gets ":00"."""
    return s + ":00" if re.fullmatch(r"\d{1,2}:\d{2}", str(s or "").strip()) else s


def is_order(o, ref):
    """Whether ref names order o, by id or ref_no."""
    return same(o["id"], ref) or (ref and same(o.get("ref_no"), ref))


def closed(o):
    return o["status"].lower() in CLOSED


def status_name(s):
    return next((x for x in STATUSES if same(x, s)), s)


def int_id(row):
    return int(row["id"]) if str(row.get("id", "")).isdigit() else 0


class Store:
    def __init__(self, state):
        self.s = state
        self.lock = threading.Lock()
        for key in ("users", "vehicles", "types", "faults", "assets", "categories", "units", "reasons",
                    "orders", "readings", "reports", "locations", "notifications", "password_resets"):
            state.setdefault(key, [])
        for key in ("tokens", "route_plans", "availability", "settings"):
            state.setdefault(key, {})

    # ---- lookups and views ----
    def find(self, table, **kw):
        return next((r for r in self.s[table] if all(str(r.get(k)) == str(v) for k, v in kw.items())), None)

    def next_id(self, rows):
        return str(max([int_id(r) for r in rows] + [0]) + 1)

    def user_for(self, token):
        uid = self.s["tokens"].get(str(token or "").strip())
        return self.find("users", id=uid) if uid else None

    def holder(self, unit_id):
        """The open (not completed or cancelled) order that holds a unit."""
        return next((o for o in self.s["orders"] if str(o.get("unit_id")) == str(unit_id) and not closed(o)), None)

    def unit_view(self, u):
        cat = self.find("categories", id=u.get("assigned_to_cat")) or {}
        held = self.holder(u["id"])
        return dict(u, unit_id=u["id"], engaged_by_order_id=held["id"] if held else "0",
                    category_name=cat.get("name"), category_temp_lower_limit=cat.get("lower_limit"),
                    category_temp_upper_limit=cat.get("upper_limit"))

    def order_view(self, o):
        u = self.find("units", id=o["unit_id"]) if o.get("unit_id") else None
        return dict(o, units=[self.unit_view(u)] if u else [])

    def transit_view(self, o):
        """One delivery as the driver screens read it: the unit with its order, limits, readings."""
        u = self.find("units", id=o["unit_id"])
        view = self.unit_view(u)
        temps = [r for r in self.s["readings"] if str(r["unit_id"]) == str(u["id"]) and str(r.get("order_id")) == str(o["id"])]
        temps.sort(key=lambda r: (str(r.get("datetime") or ""), int_id(r)), reverse=True)
        return dict(view, order=dict(o, units=[view]), tempratures=temps,
                    threashold={"lower_limit": view["category_temp_lower_limit"], "upper_limit": view["category_temp_upper_limit"]})

    def user_view(self, u):
        return {k: u.get(k) for k in ("id", "is_driver", "first_name", "last_name", "email")}

    def session(self, u):
        token = secrets.token_hex(20)
        self.s["tokens"][token] = u["id"]
        st = self.s["settings"]
        return 200, {"status": True, "message": "Logged in successfully", "token": token,
                     "buck": st.get("bucket", ""), "access": st.get("access_key", ""),
                     "sec": st.get("secret_key", ""), "interval": str(st.get("interval", "5")),
                     "result": self.user_view(u)}

    def my_order(self, user, ref):
        """An order by id or ref_no that this user may act on (a driver: only his own)."""
        o = next((o for o in self.s["orders"] if is_order(o, ref)), None)
        if not o or (user.get("is_driver") == 1 and str(o.get("driver_id")) != str(user["id"])):
            raise ApiError(404, "No order %s found for you" % ref)
        return o

    def set_status(self, o, status):
        o["status"] = status_name(status)
        if closed(o):
            o["complete_datetime"] = now()
            if o["status"] == "Completed" and not o.get("delivery_date"):
                o["delivery_date"], o["delivery_time"] = now().split(" ")

    def route_plan(self, uid):
        mine = [o["id"] for o in sorted(self.s["orders"], key=int_id)
                if str(o.get("driver_id")) == str(uid) and same(o["status"], "In transit")]
        plan = [i for i in self.s["route_plans"].get(str(uid), []) if i in mine]
        plan += [i for i in mine if i not in plan]
        return [{"order_id": i, "sort": str(n)} for n, i in enumerate(plan, 1)]

    # ---- routes: each takes (user, request) and returns (http code, JSON object) ----
    def login(self, user, f):
        u = next((u for u in self.s["users"] if same(u["email"], f.get("email"))), None)
        if not u or u["password"] != f.get("password"):
            return 200, {"status": False, "message": "Incorrect email or password"}
        return self.session(u)

    def qr_login(self, user, f):
        code = f.get("token") or ""
        u = next((u for u in self.s["users"] if code and u.get("quick_access_token") == code), None)
        if not u:
            return 200, {"status": False, "message": "Invalid quick access token"}
        return self.session(u)

    def forgetPassword(self, user, f):
        u = next((u for u in self.s["users"] if same(u["email"], f.get("email"))), None)
        if not u:
            return 200, {"status": False, "message": "No account found for this email"}
        self.s["password_resets"].append({"user_id": u["id"], "email": u["email"], "datetime": now()})
        return 200, {"status": True, "message": "Password reset instructions have been sent to " + u["email"]}

    def changePassword(self, user, f):
        if user["password"] != f.get("old_password"):
            return 200, {"status": False, "message": "Old password is incorrect"}
        if not f.get("new_password"):
            return 200, {"status": False, "message": "New password is required"}
        user["password"] = f["new_password"]
        return 200, {"status": True, "message": "Password changed successfully"}

    def getAssignedVehicle(self, user, f):
        v = self.find("vehicles", driver_id=user["id"])
        if not v:
            raise ApiError(404, "No vehicle assigned")
        return 200, {"status": True, "result": {"registration_no": v["registration_no"], "registration_id": v["id"]}}

    def assignAndRemoveVehicle(self, user, f):
        v = next((v for v in self.s["vehicles"] if same(v["registration_no"], f.get("reg_no"))), None)
        if not v:
            raise ApiError(404, "Unknown vehicle %s" % f.get("reg_no"))
        side = (f.get("side") or "").lower()
        if side == "assign":
            if str(v.get("driver_id")) == str(user["id"]):
                raise ApiError(409, "Vehicle already assigned to you")
            if v.get("driver_id"):
                raise ApiError(409, "Vehicle is assigned to another driver")
            for other in self.s["vehicles"]:
                if str(other.get("driver_id")) == str(user["id"]):
                    other["driver_id"] = ""
            v["driver_id"] = user["id"]
        elif side == "free":
            if str(v.get("driver_id")) != str(user["id"]):
                raise ApiError(409, "Vehicle is not assigned to you")
            v["driver_id"] = ""
        else:
            raise ApiError(422, "side must be assign or free")
        return 200, {"status": True, "message": "Vehicle %s %s" % (v["registration_no"], "assigned" if side == "assign" else "freed")}

    def getInTransitOrdersUnits(self, user, f):
        mac, status, code = norm_mac(f.get("mac_address")), f.get("status") or "", (f.get("order_id") or "").strip()
        rows = [o for o in sorted(self.s["orders"], key=int_id)
                if str(o.get("driver_id")) == str(user["id"]) and o.get("unit_id") and (not status or same(o["status"], status))]
        out = [self.transit_view(o) for o in rows]
        if mac:
            out = [e for e in out if e["mac"] == mac]
        if code:
            out = [e for e in out if is_order(e["order"], code) or e["mac"] == norm_mac(code)]
            if not out:
                raise ApiError(404, "No order of yours matches %s" % code)
            out.sort(key=lambda e: closed(e["order"]))  # open orders first
        return 200, {"status": True, "result": {"data": out}}

    def getDefinedRoute(self, user, f):
        return 200, {"status": True, "result": {"route_plan": self.route_plan(user["id"])}}

    def postDefinedRoute(self, user, f):
        self.s["route_plans"][str(user["id"])] = [p.strip() for p in (f.get("plan") or "").split(",") if p.strip()]
        return 200, {"status": True, "message": "Route saved", "result": {"route_plan": self.route_plan(user["id"])}}

    def scanSensorToChangeStatus(self, user, f):
        o = self.my_order(user, f.get("order_id"))
        if not f.get("status"):
            raise ApiError(422, "status is required")
        if same(o["status"], f["status"]):
            return 200, {"status": False, "message": "Order is already %s" % o["status"]}
        self.set_status(o, f["status"])
        return 200, {"status": True, "message": "Order %s" % o["status"], "result": self.order_view(o)}

    def updateOrderDetails(self, user, f):
        o = self.my_order(user, f.get("order_id"))
        data = json.loads(f.get("data") or "{}")
        for key in ("print_name", "comment", "not_present"):
            if key in data:
                o[key] = str(data[key])
        if "delivery_date" in data:
            o["delivery_date"] = norm_date(data["delivery_date"])
        if "delivery_time" in data:
            o["delivery_time"] = norm_time(data["delivery_time"])
        if "images" in data:
            o["images"] = [{"path": p} for p in data["images"] if p]
        for p in data.get("products", []):
            prod = next((x for x in o["products"] if same(x["id"], p.get("id"))), None)
            if prod and "return_reason" in p:
                reason = self.find("reasons", id=p["return_reason"]) if p["return_reason"] else None
                prod["return_reason"] = str(p["return_reason"] or "")
                prod["return_reason_title"] = reason["reason"] if reason else ""
        if data.get("status") and not same(data["status"], o["status"]):
            self.set_status(o, data["status"])
        return 200, {"status": True, "message": "Order updated", "result": self.order_view(o)}

    def getReasonsList(self, user, f):
        return 200, {"status": True, "result": self.s["reasons"]}

    def orders(self, user, f):
        rows = [o for o in sorted(self.s["orders"], key=int_id)
                if (not f.get("status") or same(o["status"], f["status"]))
                and (not f.get("id") or is_order(o, f["id"]))]
        return 200, {"status": True, "result": {"data": [self.order_view(o) for o in rows]}}

    def add_orders(self, user, b):
        if not isinstance(b, dict) or not str(b.get("orderRef") or "").strip():
            raise ApiError(422, "orderRef is required")
        ref = str(b["orderRef"]).strip()
        o = next((o for o in self.s["orders"] if same(o.get("ref_no"), ref)), None)
        if o and closed(o):
            raise ApiError(422, "Order can't be edited once %s" % o["status"])
        unit_id = str(b.get("unit_id") or "")
        if unit_id:
            if not self.find("units", id=unit_id):
                raise ApiError(422, "Unknown unit %s" % unit_id)
            held = self.holder(unit_id)
            if held and (o is None or held["id"] != o["id"]):
                raise ApiError(409, "Unit %s is held by order %s" % (unit_id, held["id"]))
        if o is None:
            o = {"id": self.next_id(self.s["orders"]), "ref_no": ref, "status": "Unassigned", "lat": "", "lng": "",
                 "media": [], "delivery_date": None, "delivery_time": None, "complete_datetime": None, "products": []}
            self.s["orders"].append(o)
        c = b.get("customer") or {}
        city, _, town = str(c.get("city") or "").partition("/")
        o.update(order_value=str(b.get("value") or ""), customer_name=c.get("name", ""), customer_mobile=c.get("contact", ""),
                 customer_email=c.get("email", ""), customer_postcode=c.get("post_zip_code", ""),
                 customer_address_line_1=c.get("address", ""), customer_address_line_2=c.get("address_2", ""),
                 customer_city=city, customer_town=town or None, customer_county=c.get("county", ""),
                 customer_country=c.get("country", ""), decription=b.get("decription", ""), comment=b.get("comment", ""),
                 print_name=b.get("print_name", ""), not_present=str(b.get("not_present", 0)),
                 driver_id=str(b.get("driver_id") or "0"), unit_id=unit_id or None,
                 images=[{"path": p} for p in b.get("images", []) if p], modified_on=now())
        if c.get("lat") and c.get("lng"):
            o["lat"], o["lng"] = str(c["lat"]), str(c["lng"])
        old = {p["item"]: p for p in o["products"]}
        next_pid = int(self.next_id([p for x in self.s["orders"] for p in x.get("products", [])]))
        products = []
        for p in b.get("products", []):
            prev = old.get(p.get("name")) or {"return_reason": "", "return_reason_title": ""}
            if "id" not in prev:
                prev["id"], next_pid = str(next_pid), next_pid + 1
            products.append({"id": prev["id"], "item": p.get("name", ""), "qty": str(p.get("quantity", "")),
                             "price": str(p.get("price", "")), "return_reason": prev["return_reason"],
                             "return_reason_title": prev["return_reason_title"]})
        o["products"] = products
        if b.get("status") and not same(b["status"], o["status"]):
            self.set_status(o, b["status"])
        return 200, {"status": True, "message": "Order saved", "result": self.order_view(o)}

    def drivers_list(self, user, f):
        return 200, {"status": True, "result": [{"user_id": u["id"], "driver_name": "%s %s" % (u["first_name"], u["last_name"])}
                                                for u in self.s["users"] if u.get("is_driver") == 1]}

    def free_units(self, user, f):
        return 200, {"status": True, "result": [self.unit_view(u) for u in self.s["units"]
                                                if u.get("deleted") != "1" and not self.holder(u["id"])]}

    def getUnitsAdmin(self, user, f):
        return 200, {"status": True, "result": [self.unit_view(u) for u in self.s["units"] if u.get("deleted") != "1"]}

    def getListOfCategories(self, user, f):
        return 200, {"status": True, "result": self.s["categories"]}

    def addUnits(self, user, f):
        mac, uid = norm_mac(f.get("mac_addresses")), (f.get("id") or "").strip()
        if not mac or not f.get("title") or not self.find("categories", id=f.get("category_id")):
            raise ApiError(422, "mac_addresses, title and a known category_id are required")
        if any(u["mac"] == mac and u["id"] != uid for u in self.s["units"]):
            raise ApiError(409, "A unit with mac %s already exists" % mac)
        if uid:
            u = self.find("units", id=uid)
            if not u:
                raise ApiError(404, "Unknown unit %s" % uid)
        else:
            u = {"id": self.next_id(self.s["units"]), "active": "1", "deleted": "0", "deleted_by": None,
                 "created_on": now(), "created_by": user["id"]}
            self.s["units"].append(u)
        u.update(mac=mac, title=f["title"], assigned_to_cat=f["category_id"], battery_life=f.get("battery_life", ""),
                 battery_changedate=f.get("change_date"), modified_on=now(), modified_by=user["id"])
        return 200, {"status": True, "message": "Unit saved", "result": [self.unit_view(u)]}

    def get_availability(self, user, f):
        return 200, {"status": True, "result": [self.s["availability"].get(str(user["id"]), [])]}

    def add_availability(self, user, b):
        if not isinstance(b, list):
            raise ApiError(422, "A list of availability records is expected")
        mine = self.s["availability"].setdefault(str(user["id"]), [])
        for a in b:
            if not isinstance(a, dict) or not a.get("name"):
                raise ApiError(422, "Each record needs a day name")
            rec = {"name": a["name"], "start": a.get("start"), "end": a.get("end"),
                   "available": int(a.get("available") or 0), "allDay": int(a.get("allDay") or 0)}
            i = next((i for i, x in enumerate(mine) if same(x["name"], a["name"])), None)
            if i is None:
                mine.append(rec)
            else:
                mine[i] = rec
        return 200, {"status": True, "message": "Availability saved", "result": [mine]}

    def getAssetDataForReport(self, user, f):
        kind, code = (f.get("type") or "").lower(), f.get("qr_data") or ""
        if kind == "vehicle":
            row = next((v for v in self.s["vehicles"] if same(v["registration_no"], code)), None)
            mac_reg = row and row["registration_no"]
        elif kind == "asset":
            row = next((a for a in self.s["assets"] if norm_mac(a["mac_reg"]) == norm_mac(code)), None)
            mac_reg = row and row["mac_reg"]
        else:
            raise ApiError(422, "type must be vehicle or asset")
        if not row or not code:
            raise ApiError(404, "No %s matches %s" % (kind, code))
        t = self.find("types", id=row["type_id"]) or {}
        faults = [{"id": x["id"], "name": x["name"]} for x in self.s["faults"] if str(x["type_id"]) == str(row["type_id"])]
        return 200, {"status": True, "result": {"id": row["id"], "mac_reg": mac_reg, "title": row.get("title"),
                                                "type_id": row["type_id"], "type_name": t.get("name"), "faultsList": faults}}

    def reportFault(self, user, f):
        fault = self.find("faults", id=f.get("fault_id"))
        if not fault or str(fault["type_id"]) != str(f.get("type_id")):
            raise ApiError(422, "Unknown fault %s for type %s" % (f.get("fault_id"), f.get("type_id")))
        report = {"id": self.next_id(self.s["reports"]), "mac_reg": f.get("mac_reg"), "type_id": f.get("type_id"),
                  "fault_id": fault["id"], "fault_name": fault["name"], "comment": f.get("comment", ""),
                  "user_id": user["id"], "datetime": now()}
        self.s["reports"].append(report)
        return 200, {"status": True, "message": "Fault reported", "result": report}

    def logTemprature(self, user, f):
        records = json.loads(f.get("data") or "[]")
        stored, unknown = 0, []
        for rec in records:
            u = self.find("units", mac=norm_mac(rec.get("mac")))
            if not u:
                unknown.append(rec.get("mac"))
                continue
            held = self.holder(u["id"])
            for t in rec.get("temperatures", []):
                self.s["readings"].append({"id": self.next_id(self.s["readings"]), "unit_id": u["id"],
                                           "order_id": held["id"] if held else None, "mac": u["mac"],
                                           "temprature": str(t.get("temp")), "datetime": t.get("datetime")})
                stored += 1
        return 200, {"status": True, "message": "%d readings stored" % stored, "result": {"stored": stored, "unknown_macs": unknown}}

    def updateLatLng(self, user, f):
        self.s["locations"].append({"user_id": user["id"], "lat": f.get("lat"), "lng": f.get("lng"), "datetime": now()})
        return 200, {"status": True, "message": "Location updated"}

    def notifyAdmin(self, user, f):
        u = self.find("units", mac=norm_mac(f.get("mac")))
        held = self.holder(u["id"]) if u else None
        self.s["notifications"].append({"user_id": user["id"], "mac": f.get("mac"), "temp": f.get("temp"),
                                        "order_id": held["id"] if held else None, "datetime": now()})
        return 200, {"status": True, "message": "Supervisors have been notified"}


ROUTES = {name: name for name in (
    "login", "qr_login", "forgetPassword", "changePassword", "getAssignedVehicle", "assignAndRemoveVehicle",
    "getInTransitOrdersUnits", "getDefinedRoute", "postDefinedRoute", "scanSensorToChangeStatus",
    "updateOrderDetails", "getReasonsList", "orders", "add_orders", "drivers_list", "free_units", "getUnitsAdmin",
    "getListOfCategories", "addUnits", "get_availability", "add_availability", "getAssetDataForReport",
    "reportFault", "updateLatLng", "notifyAdmin")}
ROUTES["v1/logTemprature"] = "logTemprature"


class Handler(BaseHTTPRequestHandler):
    store = None

    def do_GET(self):
        self.dispatch()

    def do_POST(self):
        self.dispatch()

    def send(self, code, body, ctype="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def dispatch(self):
        path = urlparse(self.path).path
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        store = self.store
        try:
            if self.command == "GET" and path.rstrip("/").endswith("/_state"):
                with store.lock:
                    return self.send(200, json.dumps(store.s, indent=1).encode())
            if self.command == "GET" and "/media/" in path:
                name = os.path.basename(path)
                file = os.path.join(HERE, "media", name)
                if not os.path.isfile(file):
                    raise ApiError(404, "No media " + name)
                with open(file, "rb") as fh:
                    return self.send(200, fh.read(), "image/png" if name.endswith(".png") else "application/octet-stream")
            route = path[path.index("/api/") + 5:].strip("/") if "/api/" in path else ""
            if route not in ROUTES:
                raise ApiError(404, "Unknown route " + path)
            if "json" in (self.headers.get("Content-Type") or ""):
                req = json.loads(raw or b"null")
            else:
                req = {k: v[-1] for k, v in parse_qs(raw.decode("utf-8"), keep_blank_values=True).items()}
            with store.lock:
                user = None
                if route not in PUBLIC:
                    user = store.user_for(self.headers.get("Authorization"))
                    if not user:
                        raise ApiError(401, "Unauthenticated")
                code, body = getattr(store, ROUTES[route])(user, req)
        except ApiError as e:
            code, body = e.code, {"status": False, "message": e.message}
        except (ValueError, TypeError, AttributeError) as e:
            code, body = 422, {"status": False, "message": "Malformed request: %s" % e}
        except Exception as e:
            traceback.print_exc()
            code, body = 500, {"status": False, "message": "Server error: %s" % e}
        self.send(code, body)


def main():
    ap = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", default=os.path.join(HERE, "seed.json"))
    args = ap.parse_args()
    httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    base = "http://127.0.0.1:%d/" % httpd.server_port
    today = datetime.date.today()
    with open(args.data, encoding="utf-8") as fh:
        text = fh.read().replace("{base}", base).replace("{today}", today.isoformat())
        text = text.replace("{yesterday}", (today - datetime.timedelta(days=1)).isoformat())
    Handler.store = Store(json.loads(text))
    print("listening on " + base, flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
