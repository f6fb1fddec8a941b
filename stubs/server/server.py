#!/usr/bin/env python3
"""Stand-in for the field-sales app's sales backend and its map service.

The real backend (sync server) and map service are not available here. This one process, written
with the Python 3 standard library only, replaces both for the app running on this machine:

  sales backend
    POST /userController/login            account check, StaffInfo profile, session token, settings
    POST /userController/changePassword   plain old/new password, stores sha256Hex(new + lower(user))
    POST /queryController/getServerDate   server time, returned-order ids, open-problem ids
    POST /queryController/executeSql      applies a statement list (also /queryService/executeSql)
    GET|POST /syncController/downloadDatabase
                                          rebuilds the report tables, answers a zip holding
                                          DMSDatabase, a plain SQLite copy for the staff's shop
    POST /fileController/uploadImage      multipart photo upload, stores the file and a MEDIA_ITEM row
    GET  /files/<path>                    uploaded photos, product images, FAQ and manual
  map service (any path prefix: matched on the last segment, as MapUrls builds them)
    .../wms, .../imageService             a plain one-colour PNG
    .../geoprocessing, .../geocoding, .../administrationService, .../routing, .../geocode/json
                                          answers computed from the request's coordinates and the
                                          customers, shop and areas held in the database

Start:  python3 stubs/server/server.py --port N --data DIR   (--port 0 picks a free port)
DIR holds server.db (made from schema.sql + seed.sql on first start) and files/ (uploads).
Every JSON reply is {"result": {"errorCode": int, "errorMessage": str}, ...payload}:
200 OK, 201 failure, 211/212/213 login refused, 215 session missing or expired, 244 logId already applied.
"""
import argparse
import calendar
import datetime
import hashlib
import io
import json
import math
import mimetypes
import os
import re
import secrets
import sqlite3
import struct
import sys
import threading
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = None                      # set from --data
LOCK = threading.RLock()         # one writer at a time; sqlite work is short
SESSION_HOURS = 24 * 7
TABLES = {}                      # app table -> [columns]; filled from the database
MAP_SERVICES = ('wms', 'geocoding', 'geoprocessing', 'routing', 'administrationService', 'imageService')
TILE_RGB = (0xE5, 0xE3, 0xDF)    # MapUrls.TILE_BACKGROUND_COLOR


class Fail(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code


def now():
    return datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S')


def pw_hash(plain, user):
    """CryptoHelper.sha256Hex(pass, lower(userName)) as the client stores and sends it."""
    return hashlib.sha256((plain + user.lower()).encode('utf-8')).hexdigest()


def connect():
    db = sqlite3.connect(os.path.join(DATA, 'server.db'), isolation_level=None, timeout=30)
    db.row_factory = sqlite3.Row
    return db


class database:
    """`with database() as db:` holds the server lock and an autocommit connection."""
    def __enter__(self):
        LOCK.acquire()
        self.db = connect()
        return self.db

    def __exit__(self, *exc):
        self.db.close()
        LOCK.release()


def result(code=200, message='OK', **payload):
    return dict({'result': {'errorCode': code, 'errorMessage': message}}, **payload)


# ---------------------------------------------------------------- database setup

def png(width, height, rgb):
    """A one-colour RGB PNG written by hand (zlib + struct)."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    row = b'\x00' + bytes(rgb) * width
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height, 9)) + chunk(b'IEND', b''))


def init_data():
    os.makedirs(os.path.join(DATA, 'files'), exist_ok=True)
    path = os.path.join(DATA, 'server.db')
    fresh = not os.path.exists(path)
    db = connect()
    if fresh:
        with open(os.path.join(HERE, 'schema.sql'), encoding='utf-8') as f:
            db.executescript(f.read())
        with open(os.path.join(HERE, 'seed.sql'), encoding='utf-8') as f:
            db.executescript(f.read())
        # the seeded photos and product images are plain PNGs of one colour each
        for i, row in enumerate(db.execute('SELECT MEDIA_ITEM_ID, URL FROM MEDIA_ITEM').fetchall()):
            target = os.path.join(DATA, 'files', *row['URL'].split('/'))
            os.makedirs(os.path.dirname(target), exist_ok=True)
            data = png(320, 240, ((60 * i + 90) % 256, (110 + 40 * i) % 256, (200 - 30 * i) % 256))
            with open(target, 'wb') as f:
                f.write(data)
            db.execute('UPDATE MEDIA_ITEM SET FILE_SIZE = ? WHERE MEDIA_ITEM_ID = ?', (len(data), row['MEDIA_ITEM_ID']))
    for (name,) in db.execute("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'SRV\\_%' "
                              "ESCAPE '\\' AND name NOT LIKE 'sqlite%' ORDER BY name").fetchall():
        TABLES[name] = [r[1] for r in db.execute('PRAGMA table_info("%s")' % name)]
    db.close()


# ---------------------------------------------------------------- request helpers

def pick(body, *names):
    """Value of the first key present, compared exactly and then without case."""
    for n in names:
        if n in body:
            return body[n]
    lower = {str(k).lower(): v for k, v in body.items()}
    for n in names:
        if n.lower() in lower:
            return lower[n.lower()]
    return None


def session(db, handler, body):
    token = handler.headers.get('X-Auth-Token') or (body or {}).get('token') or handler.query.get('token')
    if not token:
        raise Fail(215, 'Session expired, please log in again')
    row = db.execute('SELECT s.*, a.ROLE_TYPE FROM SRV_SESSION s JOIN SRV_ACCOUNT a ON a.USER_NAME = s.USER_NAME '
                     'WHERE s.TOKEN = ? AND s.EXPIRES_AT > ?', (token, now())).fetchone()
    if row is None:
        raise Fail(215, 'Session expired, please log in again')
    return row


def staff_row(db, staff_id):
    row = db.execute('SELECT s.*, ct.CHANNEL_TYPE_CODE, ct.CHANNEL_TYPE_NAME, ct.OBJECT_TYPE AS CT_OBJECT_TYPE '
                     'FROM STAFF s LEFT JOIN CHANNEL_TYPE ct ON ct.CHANNEL_TYPE_ID = s.STAFF_TYPE_ID '
                     'WHERE s.STAFF_ID = ?', (staff_id,)).fetchone()
    if row is None:
        raise Fail(201, 'Unknown staff %s' % staff_id)
    return row


def base_url(handler):
    return 'http://%s' % (handler.headers.get('Host') or '%s:%d' % handler.server.server_address[:2])


# ---------------------------------------------------------------- login, date, password

def staff_info(db, account, host):
    st = staff_row(db, account['STAFF_ID'])
    shop = db.execute('SELECT * FROM SHOP WHERE SHOP_ID = ?', (st['SHOP_ID'],)).fetchone()
    # the staff's own groups; an area manager, who is in none, gets the groups of the staff he owns
    groups = db.execute('SELECT DISTINCT g.STAFF_GROUP_ID, g.STAFF_GROUP_NAME FROM STAFF_GROUP_DETAIL d JOIN STAFF_GROUP g '
                        'ON g.STAFF_GROUP_ID = d.STAFF_GROUP_ID WHERE d.STATUS = 1 AND (d.STAFF_ID = ?1 OR (NOT EXISTS '
                        '(SELECT 1 FROM STAFF_GROUP_DETAIL WHERE STAFF_ID = ?1 AND STATUS = 1) AND d.STAFF_ID IN '
                        '(SELECT STAFF_ID FROM STAFF WHERE STAFF_OWNER_ID = ?1))) ORDER BY g.STAFF_GROUP_ID',
                        (st['STAFF_ID'],)).fetchall()
    lat, lng = st['LAT'] or shop['LAT'], st['LNG'] or shop['LNG']
    first_group = groups[0]['STAFF_GROUP_ID'] if groups else 0
    return {
        'id': st['STAFF_ID'], 'userId': st['STAFF_ID'], 'userName': account['USER_NAME'],
        'userCode': st['STAFF_CODE'], 'staffId': st['STAFF_ID'], 'staffCode': st['STAFF_CODE'],
        'staffName': st['STAFF_NAME'], 'displayName': st['STAFF_NAME'],
        'staffType': st['STAFF_TYPE'], 'staffTypeName': st['CHANNEL_TYPE_NAME'],
        'roleType': account['ROLE_TYPE'], 'roleId': account['ROLE_TYPE'],
        'shopId': str(shop['SHOP_ID']), 'shopIdProfile': str(shop['SHOP_ID']), 'shopCode': shop['SHOP_CODE'],
        'shopName': shop['SHOP_NAME'], 'shopLat': shop['LAT'], 'shopLng': shop['LNG'], 'shopMode': shop['SHOP_MODE'],
        'staffOwnerId': st['STAFF_OWNER_ID'] or 0, 'ownerId': st['STAFF_OWNER_ID'] or 0,
        'groupId': str(first_group), 'staffGroupId': first_group,
        'groupList': [{'groupId': g['STAFF_GROUP_ID'], 'groupName': g['STAFF_GROUP_NAME']} for g in groups],
        'groupNames': ', '.join(g['STAFF_GROUP_NAME'] for g in groups),
        'chanelType': st['STAFF_TYPE_ID'], 'chanelObjectType': st['CT_OBJECT_TYPE'],
        'chanelTypeCode': st['CHANNEL_TYPE_CODE'],
        'saleTypeCode': 'SO' if db.execute('SELECT 1 FROM STOCK_TOTAL WHERE OBJECT_TYPE = 2 AND OBJECT_ID = ?',
                                           (st['STAFF_ID'],)).fetchone() else 'IN',
        # StaffInfo.latitude is an int and .longitude a String parsed as int: micro-degrees
        'latitude': int(round(lat * 1e6)), 'longitude': str(int(round(lng * 1e6))),
        'loginDate': now(),
    }


def settings(host):
    files = host + '/files/'
    # the shop syncs at any hour (the app refuses a sync outside [beginTimeAllowSyn, endTimeAllowSyn))
    return {'timeSyncServer': 3, 'beginTimeAllowSyn': 0, 'endTimeAllowSyn': 24, 'timeTestOrder': 24,
            'radiusOfPosition': 300, 'timeTrigPosition': 5, 'timeoutGPSLocate': 30, 'timeoutNetworkLocate': 30,
            'timeAlarmSyncData': '17:00', 'timeSnoozeAlarmSyncData': 30, 'timeCancelAlarmSyncData': '21:00',
            'ccStartTime': '08:00', 'ccEndTime': '08:30', 'ccDistance': 300,
            'linkFAQ': files + 'docs/faq.txt', 'linkUserManual': files + 'docs/user_manual.html',
            'linkSpecialUserManual': files + 'docs/supervisor_manual.html',
            'serverImageProduct': files, 'syncUrl': files}


def do_login(handler, body):
    user = str(pick(body, 'userName') or '')
    password = str(pick(body, 'password') or '')
    with database() as db:
        acc = db.execute('SELECT * FROM SRV_ACCOUNT WHERE USER_NAME = ?', (user,)).fetchone()
        if acc is None:
            return result(211, 'Unknown user name')
        if acc['STATUS'] != 1:
            return result(213, 'Account is locked')
        if password.lower() != acc['PASSWORD_HASH'].lower():
            return result(212, 'Wrong password')
        token = secrets.token_hex(16)
        expires = (datetime.datetime.now() + datetime.timedelta(hours=SESSION_HOURS)).strftime('%Y-%m-%d %H:%M:%S')
        db.execute('INSERT INTO SRV_SESSION VALUES (?, ?, ?, ?, ?)', (token, acc['USER_NAME'], acc['STAFF_ID'], now(), expires))
        db.execute('UPDATE SRV_ACCOUNT SET LAST_IMEI = ?, LAST_LOGIN = ?, SOFT_VERSION = ?, DB_VERSION = ?, PLATFORM = ?, '
                   'PHONE_MODEL = ? WHERE USER_NAME = ?',
                   (pick(body, 'deviceIMEI'), now(), pick(body, 'softVersion'), pick(body, 'dbVersion'),
                    pick(body, 'platform'), pick(body, 'loginPhoneModel'), acc['USER_NAME']))
        host = base_url(handler)
        return result(staffInfo=staff_info(db, acc, host), serverDate=now(), token=token, dbVersion=1, **settings(host))


def do_server_date(handler, body):
    with database() as db:
        s = session(db, handler, body)
        since = (datetime.date.today() - datetime.timedelta(days=7)).isoformat()
        orders = [str(r[0]) for r in db.execute(
            'SELECT SALE_ORDER_ID FROM SALE_ORDER WHERE STAFF_ID = ? AND APPROVED = 2 AND substr(ORDER_DATE, 1, 10) >= ? '
            'ORDER BY SALE_ORDER_ID', (s['STAFF_ID'], since))]
        # open problems the staff must act on, and problems the staff raised that were marked done
        problems = [str(r[0]) for r in db.execute(
            'SELECT FEEDBACK_ID FROM FEEDBACK WHERE (STAFF_ID = ? AND STATUS = 1) OR '
            '(CREATE_USER_ID = ? AND STAFF_ID <> ? AND STATUS = 2) ORDER BY FEEDBACK_ID',
            (s['STAFF_ID'], s['STAFF_ID'], s['STAFF_ID']))]
        return result(serverDate=now(), haveReturnOrder=orders, haveNotifyProblems=problems)


def do_change_password(handler, body):
    user = str(pick(body, 'userName') or '')
    old, new = pick(body, 'oldPass'), pick(body, 'newPass')
    with database() as db:
        acc = db.execute('SELECT * FROM SRV_ACCOUNT WHERE USER_NAME = ?', (user,)).fetchone()
        if acc is None:
            return result(211, 'Unknown user name')
        if old is None or pw_hash(str(old), acc['USER_NAME']) != acc['PASSWORD_HASH'].lower():
            return result(201, 'Old password is wrong')
        if not new or str(new) == str(old):
            return result(201, 'New password must be set and differ from the old one')
        db.execute('UPDATE SRV_ACCOUNT SET PASSWORD_HASH = ? WHERE USER_NAME = ?', (pw_hash(str(new), acc['USER_NAME']), acc['USER_NAME']))
        return result(message='Password changed')


# ---------------------------------------------------------------- executeSql

def column(table, name):
    col = str(name or '').upper()
    if col not in TABLES[table]:
        raise Fail(201, 'Unknown column %s.%s' % (table, col))
    return col


def next_sequence(db, name, table, col):
    if not re.fullmatch(r'\w+', str(name or '')):
        raise Fail(201, 'Bad sequence name %r' % name)
    row = db.execute('SELECT NEXT_VALUE FROM SRV_SEQUENCE WHERE NAME = ?', (name,)).fetchone()
    top = db.execute('SELECT ifnull(max("%s"), 0) FROM "%s"' % (col, table)).fetchone()[0]
    value = max(row[0] if row else 1, int(top) + 1)
    db.execute('INSERT OR REPLACE INTO SRV_SEQUENCE VALUES (?, ?)', (name, value + 1))
    return value


def operand(text):
    """'*+50.0' -> 50.0, '*-12.5' -> -12.5, '*+-50.0' -> -50.0 (the builders paste sign and number)."""
    m = re.fullmatch(r'\s*\*?\s*([+-])\s*([+-]?\s*[0-9.]+(?:[eE][+-]?\d+)?)\s*', str(text))
    if not m:
        raise Fail(201, 'Bad OPERATION value %r' % text)
    number = float(m.group(2).replace(' ', ''))
    return number if m.group(1) == '+' else -number


def params(db, table, items):
    """Each param -> (column, kind, value, key); kind: 'val' literal, 'null' SQL NULL, 'op' add to column."""
    out = []
    for p in items or []:
        if isinstance(p, str):
            p = json.loads(p)
        col = column(table, pick(p, 'column', 'columnName', 'name'))
        special = str(pick(p, 'special', 'type') or '').upper()
        value = pick(p, 'value')
        if isinstance(value, bool):
            value = int(value)
        elif isinstance(value, (dict, list)):
            value = json.dumps(value)
        key = str(pick(p, 'key', 'isKey')).lower() in ('true', '1')
        if special in ('', 'NONE', 'NORMAL'):
            out.append((col, 'val', value, key))
        elif special == 'NULL':
            out.append((col, 'null', None, key))
        elif special == 'SYSDATE':
            out.append((col, 'val', now(), key))
        elif special == 'SEQUENCE':
            out.append((col, 'val', next_sequence(db, value, table, col), key))
        elif special == 'OPERATION':
            out.append((col, 'op', operand(value), key))
        else:
            raise Fail(201, 'Unknown special %r for %s.%s' % (special, table, col))
    return out


def where_sql(conds):
    parts, args = [], []
    for col, kind, value, _ in conds:
        if kind == 'op':
            raise Fail(201, 'OPERATION is not allowed in a where clause (%s)' % col)
        if kind == 'null' or value is None:
            parts.append('"%s" IS NULL' % col)
        else:
            parts.append('"%s" = ?' % col)
            args.append(value)
    return ' AND '.join(parts), args


def insert(db, table, items, shop=None):
    cols, args = [], []
    for col, kind, value, _ in items:
        if col == 'SYN_STATE':
            continue
        cols.append('"%s"' % col)
        args.append(None if kind == 'null' else value)
    if shop is not None and 'SHOP_ID' in TABLES[table] and '"SHOP_ID"' not in cols:
        cols.append('"SHOP_ID"')        # rows sent without a shop belong to the sender's shop
        args.append(shop)
    if 'SYN_STATE' in TABLES[table]:
        cols.append('"SYN_STATE"')
        args.append(2)
    sql = 'INSERT INTO "%s" (%s) VALUES (%s)' % (table, ', '.join(cols), ', '.join('?' * len(cols)))
    return db.execute(sql, args).rowcount


def update(db, table, items, conds):
    sets, args = [], []
    for col, kind, value, key in items:
        if key or col == 'SYN_STATE':
            continue
        if kind == 'op':
            sets.append('"%s" = ifnull("%s", 0) + ?' % (col, col))
            args.append(value)
        else:
            sets.append('"%s" = ?' % col)
            args.append(None if kind == 'null' else value)
    if 'SYN_STATE' in TABLES[table]:
        sets.append('"SYN_STATE" = 2')
    if not sets:
        return 0
    where, wargs = where_sql(conds)
    return db.execute('UPDATE "%s" SET %s WHERE %s' % (table, ', '.join(sets), where), args + wargs).rowcount


def apply_statement(db, st, shop=None):
    if isinstance(st, str):
        st = json.loads(st)
    kind = re.sub(r'[^A-Z]', '', str(pick(st, 'type', 'operation', 'action') or '').upper())
    table = str(pick(st, 'tableName', 'table') or '').upper()
    if table not in TABLES:
        raise Fail(201, 'Unknown table %r' % table)
    items = params(db, table, pick(st, 'listParam'))
    conds = params(db, table, pick(st, 'listWhereParam')) or [p for p in items if p[3]]
    if kind == 'INSERT':
        return insert(db, table, items, shop)
    if kind in ('UPDATE', 'DELETE', 'INSERTORUPDATE') and not conds:
        raise Fail(201, '%s on %s needs where params' % (kind, table))
    if kind == 'UPDATE':
        return update(db, table, items, conds)
    if kind == 'DELETE':
        where, args = where_sql(conds)
        return db.execute('DELETE FROM "%s" WHERE %s' % (table, where), args).rowcount
    if kind == 'INSERTORUPDATE':
        where, args = where_sql(conds)
        if db.execute('SELECT 1 FROM "%s" WHERE %s LIMIT 1' % (table, where), args).fetchone():
            return update(db, table, items, conds)
        # a key sent as 0 or empty means "new row": the server numbers it
        return insert(db, table, [p for p in items if not (p[3] and p[2] in (None, '', 0, '0'))], shop)
    raise Fail(201, 'Unknown statement type %r' % kind)


def statements(raw):
    if raw is None:
        raise Fail(201, 'listSql is missing')
    if isinstance(raw, str):
        try:
            raw = json.loads(raw)
        except ValueError:
            raise Fail(201, 'listSql is not JSON')
    if isinstance(raw, dict):
        raw = [raw]
    out = []
    for item in raw:
        if isinstance(item, str):
            item = json.loads(item)
        out.extend(item if isinstance(item, list) else [item])
    return out


def do_execute_sql(handler, body):
    raw = pick(body, 'listSql', 'LIST_SQL')
    md5 = pick(body, 'md5Data', 'MD5')
    log_id = pick(body, 'logId', 'LOG_ID')
    imei = pick(body, 'IMEI', 'IMEI_PARA')
    with database() as db:
        s = session(db, handler, body)
        shop = staff_row(db, s['STAFF_ID'])['SHOP_ID']
        if log_id is not None and db.execute('SELECT 1 FROM SRV_APPLIED_LOG WHERE LOG_ID = ?', (str(log_id),)).fetchone():
            return result(244, 'logId %s was already applied' % log_id, logId=log_id)
        if md5 and isinstance(raw, str) and hashlib.md5(raw.encode('utf-8')).hexdigest() != str(md5).lower():
            return result(201, 'md5Data does not match listSql', logId=log_id)
        todo = statements(raw)
        rows, index = 0, 0
        db.execute('BEGIN IMMEDIATE')
        try:
            for index, st in enumerate(todo, 1):
                rows += apply_statement(db, st, shop)
            if log_id is not None:
                db.execute('INSERT INTO SRV_APPLIED_LOG VALUES (?, ?, ?, ?, ?, ?, ?)',
                           (str(log_id), imei, s['STAFF_ID'], now(), md5, 200, len(todo)))
            db.execute('COMMIT')
        except (Fail, sqlite3.Error, ValueError, TypeError) as e:
            db.execute('ROLLBACK')
            return result(201, 'Statement %d failed: %s' % (index, e), logId=log_id)
        return result(logId=log_id, statements=len(todo), rows=rows)


# ---------------------------------------------------------------- report tables and snapshot

def working_days(day):
    total = calendar.monthrange(day.year, day.month)[1]
    return sum(1 for d in range(1, total + 1) if datetime.date(day.year, day.month, d).weekday() != 6)


def figures(db, shop, d1, d2, staff=None, routing=None, creators=None):
    """Sales, visits and new customers between two dates (inclusive) for a staff list and/or a routing;
    new customers are those created by `creators` (default: the staff list)."""
    cond, args = '', []
    if staff is not None:
        cond += ' AND so.STAFF_ID IN (%s)' % ','.join('?' * len(staff))
        args += list(staff)
    if routing is not None:
        cond += ' AND so.ROUTING_ID = ?'
        args.append(routing)
    base = ('FROM SALE_ORDER so WHERE so.SHOP_ID = ? AND so.TYPE = 1 AND so.APPROVED IN (0, 1) '
            'AND substr(so.ORDER_DATE, 1, 10) BETWEEN ? AND ?' + cond)
    a = [shop, d1, d2] + args
    amount, orders = db.execute('SELECT ifnull(sum(so.TOTAL), 0), count(*) ' + base, a).fetchone()
    qty, sku = db.execute('SELECT ifnull(sum(d.QUANTITY + d.QUANTITY_PACKAGE * ifnull(d.CONVFACT, 1)), 0), '
                          'count(DISTINCT d.PRODUCT_ID) FROM SALE_ORDER_DETAIL d WHERE d.IS_FREE_ITEM = 0 AND '
                          'd.SALE_ORDER_ID IN (SELECT so.SALE_ORDER_ID ' + base + ')', a).fetchone()
    visits = db.execute('SELECT count(DISTINCT so.CUSTOMER_ID) FROM ACTION_LOG so WHERE so.SHOP_ID = ? AND '
                        'so.OBJECT_TYPE IN (0, 1) AND substr(so.START_TIME, 1, 10) BETWEEN ? AND ?' + cond, a).fetchone()[0]
    creators = creators or staff or []
    new_cus = db.execute('SELECT count(*) FROM CUSTOMER WHERE SHOP_ID = ? AND substr(CREATE_DATE, 1, 10) BETWEEN ? AND ? '
                         'AND CREATE_USER_ID IN (%s)' % ','.join('?' * len(creators)),
                         [shop, d1, d2] + list(creators)).fetchone()[0] if creators else 0
    return {'AMOUNT': amount, 'ORDERS': orders, 'QUANTITY': qty, 'SKU': sku, 'VISITS': visits, 'NEW_CUS': new_cus}


def sale_plan(db, obj_type, obj_ids, day):
    q = ('SELECT ifnull(sum(AMOUNT), 0), ifnull(sum(QUANTITY), 0) FROM SALE_PLAN WHERE TYPE = 2 AND OBJECT_TYPE = ? '
         'AND OBJECT_ID IN (%s) AND YEAR = ? AND MONTH = ?' % ','.join('?' * len(obj_ids)))
    return db.execute(q, [obj_type] + list(obj_ids) + [day.year, day.month]).fetchone()


def kpi_plan(db, kpi_id, obj_type, obj_ids, day):
    q = ('SELECT ifnull(sum(VALUE_PLAN), 0) FROM SRV_KPI_PLAN WHERE KPI_ID = ? AND OBJECT_TYPE = ? AND OBJECT_ID IN (%s) '
         'AND YEAR = ? AND MONTH = ?' % ','.join('?' * len(obj_ids)))
    return db.execute(q, [kpi_id, obj_type] + list(obj_ids) + [day.year, day.month]).fetchone()[0]


def daily_share(kpi, wd):
    # a monthly target is spread over the working days, except the distinct SKU count
    return 1 if kpi['KPI_CODE'] == 'SKU' else wd


def ins(db, table, **values):
    db.execute('INSERT INTO %s (%s) VALUES (%s)' % (table, ', '.join(values), ', '.join('?' * len(values))), list(values.values()))


def rebuild_reports(db, shop):
    """RPT_* tables from the orders, visits and customers held, with plans and targets from the seed."""
    day = datetime.date.today()
    t, m0 = day.isoformat(), day.replace(day=1).isoformat()
    t0, m00 = t + ' 00:00:00', m0 + ' 00:00:00'
    wd = working_days(day)
    kpis = db.execute('SELECT KPI_ID, KPI_CODE FROM KPI WHERE STATUS = 1').fetchall()
    for table in ('RPT_KPI', 'RPT_ROUTING_SALE', 'RPT_SALE_PRODUCT_DAILY', 'RPT_SALE_ROUTING_DAILY', 'RPT_SALE_STAFF_DAILY',
                  'RPT_SALE_ROUTING_MONTH', 'RPT_SALE_STAFF_MONTH', 'RPT_STAFF_SALE'):
        db.execute('DELETE FROM %s WHERE SHOP_ID = ?' % table, (shop,))
    plans = db.execute(
        "SELECT vp.ROUTING_ID, vp.STAFF_ID, r.STAFF_GROUP_ID, s.STAFF_NAME, s.STAFF_CODE, s.STAFF_OWNER_ID FROM VISIT_PLAN vp "
        "JOIN ROUTING r ON r.ROUTING_ID = vp.ROUTING_ID JOIN STAFF s ON s.STAFF_ID = vp.STAFF_ID WHERE vp.SHOP_ID = ? "
        "AND vp.STATUS IN (0, 1) AND substr(vp.FROM_DATE, 1, 10) <= ? AND (ifnull(vp.TO_DATE, '') = '' "
        "OR substr(vp.TO_DATE, 1, 10) >= ?)", (shop, t, t)).fetchall()
    staff_done = set()
    for p in plans:
        rid, sid = p['ROUTING_ID'], p['STAFF_ID']
        common = dict(SHOP_ID=shop, STAFF_GROUP_ID=p['STAFF_GROUP_ID'], ROUTING_ID=rid, STAFF_ID=sid)
        by = {2: (figures(db, shop, t, t, routing=rid, creators=[sid]), figures(db, shop, m0, t, routing=rid, creators=[sid]), 1, rid),
              1: (figures(db, shop, t, t, staff=[sid]), figures(db, shop, m0, t, staff=[sid]), 2, sid)}
        for cal, (d, m, obj_type, obj) in by.items():
            amt, qty = sale_plan(db, obj_type, [obj], day)
            daily, monthly = ('RPT_SALE_ROUTING_DAILY', 'RPT_SALE_ROUTING_MONTH') if cal == 2 else \
                ('RPT_SALE_STAFF_DAILY', 'RPT_SALE_STAFF_MONTH')
            ins(db, daily, SALE_DATE=t0, AMOUNT=d['AMOUNT'], AMOUNT_PLAN_DAY=round(amt / wd), QUANTITY=d['QUANTITY'],
                QUANTITY_PLAN_DAY=round(qty / wd, 1), **common)
            ins(db, monthly, MONTH_DATE=m00, AMOUNT=m['AMOUNT'], AMOUNT_PLAN=amt, QUANTITY=m['QUANTITY'],
                QUANTITY_PLAN=qty, **common)
            for k in kpis:
                plan = kpi_plan(db, k['KPI_ID'], obj_type, [obj], day)
                for date_type, (f, sale_date, share) in {1: (d, t0, daily_share(k, wd)), 2: (m, m00, 1)}.items():
                    ins(db, 'RPT_KPI', KPI_ID=k['KPI_ID'], STAFF_OWNER_ID=p['STAFF_OWNER_ID'], CAL_TYPE=cal, LEVEL_TYPE=1,
                        DATE_TYPE=date_type, SALE_DATE=sale_date, VALUE=f.get(k['KPI_CODE'], 0),
                        VALUE_PLAN=round(plan / share, 2), **common)
        rd, rm = by[2][0], by[2][1]
        sd, sm = by[1][0], by[1][1]
        ins(db, 'RPT_ROUTING_SALE', SHOP_ID=shop, ROUTING_ID=rid, STAFF_ID=sid, STAFF_NAME=p['STAFF_NAME'],
            STAFF_CODE=p['STAFF_CODE'], PARENT_STAFF_ID=p['STAFF_OWNER_ID'], DAY_CUS_VISIT=rd['VISITS'],
            MONTH_CUS_VISIT=rm['VISITS'], DAY_NEW_CUS=rd['NEW_CUS'], MONTH_NEW_CUS=rm['NEW_CUS'], SALE_DATE=t0,
            CREATE_DATE=now(), UPDATE_DATE=now())
        if sid not in staff_done:
            staff_done.add(sid)
            amt, qty = sale_plan(db, 2, [sid], day)
            plan_orders, plan_sku, plan_new = (kpi_plan(db, k, 2, [sid], day) for k in (2, 5, 4))
            score = lambda a, b: round(100.0 * a / b, 1) if b else 0
            ins(db, 'RPT_STAFF_SALE', STAFF_ID=sid, STAFF_NAME=p['STAFF_NAME'], STAFF_CODE=p['STAFF_CODE'],
                PARENT_STAFF_ID=p['STAFF_OWNER_ID'], SHOP_ID=shop, DAY_AMOUNT_PLAN=round(amt / wd), DAY_AMOUNT=sd['AMOUNT'],
                DAY_SCORE=score(sd['AMOUNT'], amt / wd), DAY_SKU_PLAN=plan_sku, DAY_SKU=sd['SKU'],
                DAY_NUM_ORDER_PLAN=round(plan_orders / wd, 1), DAY_NUM_ORDER=sd['ORDERS'], MONTH_AMOUNT_PLAN=amt,
                MONTH_AMOUNT=sm['AMOUNT'], MONTH_SCORE=score(sm['AMOUNT'], amt), MONTH_SKU_PLAN=plan_sku,
                MONTH_SKU=sm['SKU'], MONTH_NUM_ORDER_PLAN=plan_orders, MONTH_NUM_ORDER=sm['ORDERS'],
                MONTH_QUANTITY_PLAN=qty, MONTH_QUANTITY=sm['QUANTITY'], MONTH_NEW_CUS_PLAN=plan_new,
                MONTH_NEW_CUS=sm['NEW_CUS'], CREATE_DATE=now(), UPDATE_DATE=now())
    # group level (LEVEL_TYPE 2): the sales staff of each group, owned by the group's supervisor
    for g in db.execute('SELECT STAFF_GROUP_ID FROM STAFF_GROUP WHERE SHOP_ID = ? AND STATUS = 1', (shop,)).fetchall():
        members = db.execute('SELECT s.STAFF_ID, ct.OBJECT_TYPE FROM STAFF_GROUP_DETAIL d JOIN STAFF s ON s.STAFF_ID = d.STAFF_ID '
                             'JOIN CHANNEL_TYPE ct ON ct.CHANNEL_TYPE_ID = s.STAFF_TYPE_ID WHERE d.STAFF_GROUP_ID = ? '
                             'AND d.STATUS = 1 AND s.STATUS = 1', (g[0],)).fetchall()
        sellers = [r[0] for r in members if r[1] in (3, 4)]
        owner = next((r[0] for r in members if r[1] == 2), None)
        if not sellers:
            continue
        for date_type, (d1, sale_date) in {1: (t, t0), 2: (m0, m00)}.items():
            f = figures(db, shop, d1, t, staff=sellers)
            for k in kpis:
                share = daily_share(k, wd) if date_type == 1 else 1
                ins(db, 'RPT_KPI', KPI_ID=k['KPI_ID'], SHOP_ID=shop, STAFF_OWNER_ID=owner, STAFF_GROUP_ID=g[0], CAL_TYPE=1,
                    LEVEL_TYPE=2, DATE_TYPE=date_type, SALE_DATE=sale_date, VALUE=f.get(k['KPI_CODE'], 0),
                    VALUE_PLAN=round(kpi_plan(db, k['KPI_ID'], 2, sellers, day) / share, 2))
    # per product and day, by order date (ORDER_TYPE 1) and by approval date (2), for both calculation bases
    since = (day.replace(day=1) - datetime.timedelta(days=1)).replace(day=1).isoformat()
    for order_type, date_col, approved in ((1, 'ORDER_DATE', '(0, 1)'), (2, 'APPROVE_DATE', '(1)')):
        db.execute(
            'INSERT INTO RPT_SALE_PRODUCT_DAILY (SHOP_ID, STAFF_ID, ROUTING_ID, PRODUCT_ID, SALE_DATE, ORDER_TYPE, CAL_TYPE, '
            'QUANTITY, QUANTITY_PACKAGE, AMOUNT) SELECT so.SHOP_ID, so.STAFF_ID, so.ROUTING_ID, d.PRODUCT_ID, '
            "substr(so.{0}, 1, 10) || ' 00:00:00', ?, c.t, sum(d.QUANTITY), sum(d.QUANTITY_PACKAGE), sum(d.AMOUNT) "
            'FROM SALE_ORDER so JOIN SALE_ORDER_DETAIL d ON d.SALE_ORDER_ID = so.SALE_ORDER_ID, '
            '(SELECT 1 t UNION ALL SELECT 2) c WHERE so.SHOP_ID = ? AND so.TYPE = 1 AND so.APPROVED IN {1} '
            'AND d.IS_FREE_ITEM = 0 AND substr(so.{0}, 1, 10) BETWEEN ? AND ? '
            'GROUP BY so.STAFF_ID, so.ROUTING_ID, d.PRODUCT_ID, substr(so.{0}, 1, 10), c.t'.format(date_col, approved),
            (order_type, shop, since, t))


def build_snapshot(staff_id):
    """Rebuilds the reports, then copies every app table (rows of the staff's shop) into a new SQLite file."""
    with database() as db:
        shop = staff_row(db, staff_id)['SHOP_ID']
        db.execute('BEGIN IMMEDIATE')
        rebuild_reports(db, shop)
        db.execute('COMMIT')
        os.makedirs(os.path.join(DATA, 'tmp'), exist_ok=True)
        path = os.path.join(DATA, 'tmp', 'DMSDatabase_%s_%s' % (staff_id, secrets.token_hex(4)))
        db.execute('ATTACH DATABASE ? AS snap', (path,))
        try:
            db.execute('BEGIN')
            for table, cols in TABLES.items():
                ddl = db.execute("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?", (table,)).fetchone()[0]
                db.execute(ddl.replace('CREATE TABLE %s ' % table, 'CREATE TABLE snap.%s ' % table, 1))
                if table == 'SYNC_LOG':
                    continue
                where = ' WHERE SHOP_ID = ? OR SHOP_ID IS NULL' if 'SHOP_ID' in cols else ''
                db.execute('INSERT INTO snap.%s SELECT * FROM main.%s%s' % (table, table, where), (shop,) if where else ())
            db.execute('COMMIT')
        finally:
            db.execute('DETACH DATABASE snap')
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
        z.write(path, 'DMSDatabase')
    os.remove(path)
    return buf.getvalue()


def do_download(handler, body):
    with database() as db:
        s = session(db, handler, body)
        wanted = pick(body, 'staffId') or handler.query.get('staffId')
        user = pick(body, 'userName') or handler.query.get('userName')
        if user:
            acc = db.execute('SELECT STAFF_ID FROM SRV_ACCOUNT WHERE USER_NAME = ?', (user,)).fetchone()
            wanted = acc[0] if acc else -1
        staff_id = int(wanted) if wanted not in (None, '') else s['STAFF_ID']
        if staff_id != s['STAFF_ID']:
            return result(201, 'The session belongs to staff %s, not %s' % (s['STAFF_ID'], staff_id))
    return build_snapshot(staff_id)


# ---------------------------------------------------------------- photo upload, files

def multipart(data, ctype):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        raise Fail(201, 'multipart boundary missing')
    fields, files = {}, []
    for part in data.split(b'--' + m.group(1).encode())[1:]:
        if part.startswith(b'--'):
            break
        head, _, content = part[2:].partition(b'\r\n\r\n')
        if content.endswith(b'\r\n'):
            content = content[:-2]
        head = head.decode('utf-8', 'replace')
        name = re.search(r'\bname="([^"]*)"', head)
        filename = re.search(r'filename="([^"]*)"', head)
        if filename:
            files.append((name.group(1) if name else 'file', filename.group(1), content))
        elif name:
            fields[name.group(1)] = content.decode('utf-8', 'replace')
    return fields, files


def do_upload(handler, data):
    ctype = handler.headers.get('Content-Type', '')
    if ctype.startswith('multipart/'):
        fields, files = multipart(data, ctype)
    else:      # raw image body, fields in the query string
        fields, files = dict(handler.query), [('image', handler.query.get('fileName', 'photo.jpg'), data)]
    if not files or not files[0][2]:
        return result(201, 'No image in the request')
    with database() as db:
        s = session(db, handler, fields)
        st = staff_row(db, s['STAFF_ID'])
        name = re.sub(r'[^\w.-]', '_', os.path.basename(fields.get('fileName') or files[0][1] or 'photo.jpg'))
        rel = 'images/%s/%s_%s_%s' % (datetime.date.today().strftime('%Y%m'), st['STAFF_ID'],
                                      datetime.datetime.now().strftime('%H%M%S%f'), name)
        target = os.path.join(DATA, 'files', *rel.split('/'))
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, 'wb') as f:
            f.write(files[0][2])
        num = lambda k, d=None: float(fields[k]) if re.fullmatch(r'-?[0-9.]+', fields.get(k, '')) else d
        obj = int(num('objectId', 0))
        routing = db.execute('SELECT ROUTING_ID FROM ROUTING_CUSTOMER WHERE CUSTOMER_ID = ? AND STATUS = 1', (obj,)).fetchone()
        cur = db.execute(
            'INSERT INTO MEDIA_ITEM (OBJECT_ID, OBJECT_TYPE, MEDIA_TYPE, MEDIA_ALBUM_ID, FILE_NAME, URL, THUMB_URL, FILE_SIZE, '
            'LAT, LNG, STATUS, TYPE, DESCRIPTION, STAFF_ID, SHOP_ID, ROUTING_ID, CREATE_USER, CREATE_DATE, SYN_STATE) '
            'VALUES (?, 0, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 2)',
            (obj, int(num('mediaType', 0)), num('mediaAlbumId') and int(num('mediaAlbumId')), name, rel, rel,
             len(files[0][2]), num('lat'), num('lng'), int(num('status', 1)), int(num('type', 1)),
             fields.get('description', ''), st['STAFF_ID'], st['SHOP_ID'], routing and routing[0],
             fields.get('createUser') or s['USER_NAME'], fields.get('createDate') or now()))
        return result(message='Uploaded', mediaItemId=cur.lastrowid, url=rel, thumbUrl=rel,
                      fullUrl=base_url(handler) + '/files/' + rel)


def static_file(rel):
    parts = [p for p in unquote(rel).split('/') if p not in ('', '.')]
    if not parts or '..' in parts:
        return None
    for root in (os.path.join(DATA, 'files'), os.path.join(HERE, 'files')):
        path = os.path.join(root, *parts)
        if os.path.isfile(path):
            with open(path, 'rb') as f:
                return f.read(), mimetypes.guess_type(path)[0] or 'application/octet-stream'
    return None


# ---------------------------------------------------------------- map service

def numbers(text):
    return [float(x) for x in re.findall(r'-?\d+(?:\.\d+)?', text or '')]


def points(text):
    nums = numbers(text)
    return [(nums[i], nums[i + 1]) for i in range(0, len(nums) - 1, 2)]


def distance(a, b):
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


def bearing(a, b):
    la1, la2, dl = math.radians(a[0]), math.radians(b[0]), math.radians(b[1] - a[1])
    x = math.sin(dl) * math.cos(la2)
    y = math.cos(la1) * math.sin(la2) - math.sin(la1) * math.cos(la2) * math.cos(dl)
    return (math.degrees(math.atan2(x, y)) + 360) % 360


def compass(deg):
    return ('north', 'north-east', 'east', 'south-east', 'south', 'south-west', 'west', 'north-west')[int((deg + 22.5) // 45) % 8]


def encode(pts):
    """Polyline as TileUtils.decodePolyline(s, MapUrls.DEFAULT_MODE) reads it: absolute micro-degrees, zigzag, 5-bit groups."""
    out = []
    for lat, lng in pts:
        for v in (int(round(lat * 1e6)), int(round(lng * 1e6))):
            v = v << 1 if v >= 0 else ~(v << 1)
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1f)) + 63))
                v >>= 5
            out.append(chr(v + 63))
    return ''.join(out)


def places(db):
    rows = db.execute('SELECT CUSTOMER_ID AS id, CUSTOMER_NAME AS name, ADDRESS AS address, LAT AS lat, LNG AS lng, '
                      'CHANNEL_TYPE_ID AS type, AREA_ID AS area, PHONE AS phone FROM CUSTOMER WHERE STATUS IN (1, 2) '
                      'AND LAT IS NOT NULL UNION ALL SELECT SHOP_ID, SHOP_NAME, ADDRESS, LAT, LNG, 0, NULL, PHONE FROM SHOP')
    return [dict(r) for r in rows]


def describe(db, pt):
    near = min(places(db), key=lambda p: distance(pt, (p['lat'], p['lng'])))
    d = distance(pt, (near['lat'], near['lng']))
    if d < 30:
        return near['address']
    return '%d m %s of %s, %s' % (d, compass(bearing((near['lat'], near['lng']), pt)), near['name'], near['address'])


def item(p, pt=None):
    out = {'id': p['id'], 'name': p['name'], 'address': p['address'], 'fulladdress': p['address'],
           'location': encode([(p['lat'], p['lng'])]), 'type': p['type'] or 0, 'phone': p['phone'] or '', 'hasImage': False}
    if pt:
        out['description'] = '%d m away' % distance(pt, (p['lat'], p['lng']))
    return out


def search(db, q, pick_fn, pt=None):
    text = (q.get('text') or '').lower()
    found = [p for p in places(db) if pick_fn(p) and text in (p['name'] or '').lower()]
    if pt:
        found.sort(key=lambda p: distance(pt, (p['lat'], p['lng'])))
    off, lm = int(q.get('off') or 0), int(q.get('lm') or 10)
    return {'status': 0 if found else 4, 'total': len(found), 'items': [item(p, pt) for p in found[off:off + lm]]}


def in_box(p, box):
    (a, b), (c, d) = box
    return min(a, c) <= p['lat'] <= max(a, c) and min(b, d) <= p['lng'] <= max(b, d)


def geoprocessing(db, q):
    f = q.get('f', '')
    if f == 'getaddr':
        pts = points(q.get('pt'))
        return {'status': 0, 'data': "'%s'" % describe(db, pts[0])} if pts else {'status': 1, 'data': ''}
    if f == 'getmultiaddr':
        pts = points(q.get('pt'))
        return {'status': 0 if pts else 1, 'addresses': [{'location': encode([p]), 'address': describe(db, p)} for p in pts]}
    if f == 'search' and q.get('b'):
        box = points(q['b'])[:2]
        return search(db, q, lambda p: len(box) == 2 and in_box(p, box))
    if f == 'search':
        pt, radius = (points(q.get('pt')) or [None])[0], float(q.get('r') or 1000)
        if pt is None:
            return {'status': 1, 'total': 0, 'items': []}
        return search(db, q, lambda p: distance(pt, (p['lat'], p['lng'])) <= radius, pt)
    return {'status': 1, 'total': 0, 'items': []}


def geocoding(db, q):
    text = (q.get('t') or '').strip()
    pts = points(text) if re.fullmatch(r'\s*-?[\d.]+\s*,\s*-?[\d.]+\s*', text) else []
    if pts:
        return {'status': 0, 'total': 1, 'items': [{'name': text, 'address': describe(db, pts[0]), 'location': encode(pts)}]}
    words = text.lower().split()
    found = [p for p in places(db) if all(w in ('%s %s' % (p['name'], p['address'])).lower() for w in words)]
    off, lm = int(q.get('off') or 0), int(q.get('lm') or 10)
    return {'status': 0 if found else 4, 'total': len(found), 'items': [item(p) for p in found[off:off + lm]]}


def routing(db, q):
    pts = points(q.get('sp')) + points(q.get('wp')) + points(q.get('ep'))
    if len(points(q.get('sp'))) != 1 or len(points(q.get('ep'))) != 1:
        return {'status': 1}
    path = [pts[0]]
    steps = []
    for i in range(1, len(pts)):
        a, b = pts[i - 1], pts[i]
        n = max(1, int(distance(a, b) // 200))          # a point every ~200 m on the straight leg
        path += [(a[0] + (b[0] - a[0]) * k / n, a[1] + (b[1] - a[1]) * k / n) for k in range(1, n + 1)]
        turn = 0
        if i > 1:
            delta = (bearing(a, b) - bearing(pts[i - 2], a) + 540) % 360 - 180
            turn = 3 if delta < -30 else 4 if delta > 30 else 0      # legacy codes: left 3, right 4, straight 0
        steps.append({'name': 'Head %s towards %s' % (compass(bearing(a, b)), describe(db, b)), 'distance': round(distance(a, b), 1),
                      'turn': turn, 'roundAbout': False, 'index': 0})
    steps.append({'name': describe(db, pts[-1]), 'distance': 0, 'turn': 8, 'roundAbout': False, 'index': 0})
    return {'status': 0, 'length': int(round(sum(distance(path[i - 1], path[i]) for i in range(1, len(path))))),
            'path': encode(path), 'directions': steps, 'via_points': [[p[0], p[1]] for p in pts]}


def administration(db, q):
    level = int(q.get('l') or 1)
    areas = [dict(r) for r in db.execute('SELECT AREA_ID, AREA_CODE, AREA_NAME, PARENT_AREA_ID, TYPE FROM AREA WHERE STATUS = 1')]
    parent = {a['AREA_ID']: a['PARENT_AREA_ID'] for a in areas}

    def at_level(area_id):          # the customer's area, or its ancestor at the requested level
        while area_id is not None:
            if next((a['TYPE'] for a in areas if a['AREA_ID'] == area_id), None) == level:
                return area_id
            area_id = parent.get(area_id)
        return None
    members = {}
    for p in places(db):
        key = at_level(p['area'])
        if key is not None:
            members.setdefault(key, []).append(p)
    f = q.get('f', '')
    if f == 'code':
        chosen = [a['AREA_ID'] for a in areas if a['AREA_CODE'] == q.get('code') and a['TYPE'] == level]
    elif f in ('point', 'circle'):
        pt = (points(q.get('pt')) or [None])[0]
        if pt is None:
            return {'status': 1, 'total': 0, 'items': []}
        radius = float(q.get('r') or 0)
        near = [k for k, ps in members.items() if any(distance(pt, (p['lat'], p['lng'])) <= radius for p in ps)]
        closest = min(((distance(pt, (p['lat'], p['lng'])), k) for k, ps in members.items() for p in ps), default=(0, None))[1]
        chosen = near if f == 'circle' and near else [closest] if closest else []
    elif f == 'view':
        box = points(q.get('b'))[:2]
        chosen = [k for k, ps in members.items() if len(box) == 2 and any(in_box(p, box) for p in ps)]
    else:
        return {'status': 1, 'total': 0, 'items': []}
    items = []
    for a in [a for a in areas if a['AREA_ID'] in chosen]:
        ps = members.get(a['AREA_ID']) or []
        if not ps:
            continue
        s, w = min(p['lat'] for p in ps) - 0.002, min(p['lng'] for p in ps) - 0.002
        n, e = max(p['lat'] for p in ps) + 0.002, max(p['lng'] for p in ps) + 0.002
        items.append({'obj_id': str(a['AREA_ID']), 'level': a['TYPE'], 'code': a['AREA_CODE'], 'name': a['AREA_NAME'],
                      'colorIndex': a['AREA_ID'] % 8, 'bound': {'sw': {'x': w, 'y': s}, 'ne': {'x': e, 'y': n}},
                      'paths': [encode([(s, w), (s, e), (n, e), (n, w), (s, w)])]})
    return {'status': 0 if items else 4, 'total': len(items), 'items': items}


def reverse_geocode(db, q):
    pts = points(q.get('latlng'))
    if not pts:
        return {'status': 'INVALID_REQUEST', 'results': []}
    return {'status': 'OK', 'results': [{'types': ['street_address'], 'formatted_address': describe(db, pts[0]),
                                         'geometry': {'location': {'lat': pts[0][0], 'lng': pts[0][1]}}}]}


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    server_version = 'DmsStandIn/1.0'
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (datetime.datetime.now().strftime('%H:%M:%S'), fmt % args))

    def send(self, status, data, ctype, extra=None):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    def send_json(self, obj, status=200):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode('utf-8'), 'application/json; charset=UTF-8')

    def read_body(self):
        length = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(length) if length else b''

    def parse_body(self, data):
        ctype = self.headers.get('Content-Type', '')
        text = data.decode('utf-8', 'replace').strip()
        if not text:
            return {}
        if 'json' in ctype or text[:1] in '{[':
            body = json.loads(text)
            return body if isinstance(body, dict) else {'listSql': body}
        return {k: v[-1] for k, v in parse_qs(text, keep_blank_values=True).items()}

    def route(self):
        url = urlsplit(self.path)
        self.query = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        path = unquote(url.path)
        tail = '/'.join(path.rstrip('/').split('/')[-2:])
        data = self.read_body() if self.command == 'POST' else b''
        try:
            if path.startswith('/files/') and self.command in ('GET', 'HEAD'):
                found = static_file(path[len('/files/'):])
                return self.send(200, *found) if found else self.send_json(result(201, 'No such file'), 404)
            last = path.rstrip('/').split('/')[-1]
            if self.command in ('GET', 'HEAD') and (last in MAP_SERVICES or tail == 'geocode/json'):
                return self.map_service(last, tail)
            if tail == 'fileController/uploadImage' and self.command == 'POST':
                return self.send_json(do_upload(self, data))
            body = self.parse_body(data) if self.command == 'POST' else {}
            if tail == 'syncController/downloadDatabase':
                out = do_download(self, body)
                if isinstance(out, dict):
                    return self.send_json(out)
                return self.send(200, out, 'application/zip', {'Content-Disposition': 'attachment; filename="temp.zip"',
                                                                'X-Db-Version': '1'})
            actions = {'userController/login': do_login, 'userController/changePassword': do_change_password,
                       'queryController/getServerDate': do_server_date, 'queryController/executeSql': do_execute_sql,
                       'queryService/executeSql': do_execute_sql}
            if tail in actions and self.command == 'POST':
                return self.send_json(actions[tail](self, body))
            return self.send_json(result(201, 'Unknown path %s %s' % (self.command, path)), 404)
        except Fail as e:
            return self.send_json(result(e.code, str(e)))
        except (BrokenPipeError, ConnectionResetError):
            raise
        except Exception as e:          # any other fault is answered, never left without a reply
            return self.send_json(result(201, 'Bad request: %s: %s' % (type(e).__name__, e)))

    def map_service(self, last, tail):
        if last in ('wms', 'imageService'):
            w = int(self.query.get('WIDTH') or self.query.get('width') or 256)
            h = int(self.query.get('HEIGHT') or self.query.get('height') or 256)
            return self.send(200, png(min(w, 2048), min(h, 2048), TILE_RGB), 'image/png')
        with database() as db:
            handler = {'geoprocessing': geoprocessing, 'geocoding': geocoding, 'routing': routing,
                       'administrationService': administration}.get(last, reverse_geocode)
            return self.send_json(handler(db, self.query))

    do_GET = do_POST = do_HEAD = route


def main():
    global DATA
    ap = argparse.ArgumentParser(description='Stand-in sales backend and map service for the field-sales app.')
    ap.add_argument('--port', type=int, default=8080, help='port to listen on; 0 picks a free one')
    ap.add_argument('--data', required=True, help='directory for server.db and uploaded files')
    args = ap.parse_args()
    DATA = os.path.abspath(args.data)
    os.makedirs(DATA, exist_ok=True)
    init_data()
    httpd = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    httpd.daemon_threads = True
    print('listening on 127.0.0.1:%d' % httpd.server_address[1], flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
