/*
 * Stand-in for the app's own server, which can't be had.
 *
 * A small working replacement written from the app's calls only:
 * one process serves the API of www.reader-service.example and www.shelfapp.example, the book
 * files, cover images and HTML pages, and the socket.io endpoint of socket.example, for every host
 * name (stubs/hosts maps the app's names to 127.0.0.1). All state lives in memory for the life of
 * the process: users, sessions (`connect.sid` cookie), verification codes, shelves and the other
 * synced tables, contacts, invitations, activities, private messages, pushed books, feedback, bug
 * reports, third-party (QQ/Weibo) users and a small book catalogue loaded from data/ (books
 * uploaded by users join it). Every answer is computed from that state and the request.
 *
 * Text the real server would send by SMS or e-mail is written to stdout instead, one line each:
 *   SMS to <phone>: code <6 digits> (<purpose>)      SMS to <phone>: <text>
 *   MAIL to <address>: <text>
 *
 * Start: node stubs/server/server.js   (env PORT, default 80; listens on all addresses)
 * Needs the npm package socket.io 4 (npm ci in this folder).
 */
'use strict';

const http = require('http');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const { Server } = require('socket.io');

const PORT = parseInt(process.env.PORT || '80', 10);
const DATA_DIR = path.join(__dirname, 'data');
const SITE = 'http://www.shelfapp.example';
const MAX_BODY = 64 * 1024 * 1024;
const CODE_TTL_MS = 10 * 60 * 1000;
const SESSION_SECRET = crypto.randomBytes(32);

/* ------------------------------------------------------------------------------------------ */
/* Error codes (the app maps each to its string resource server_error_code_<n>).               */
/* ------------------------------------------------------------------------------------------ */

const ERR = {
    UNKNOWN: [0, 'unknown error'],
    MISSING_PARAM: [1, 'a required parameter is missing or empty'],
    SERVER: [2, 'internal server error'],
    NO_SERVICE: [4, 'no such service.'],
    NOT_LOGGED_IN: [10, 'not logged in'],
    BAD_ACCOUNT: [100, 'not a valid e-mail address or phone number'],
    ACCOUNT_EXISTS: [101, 'this e-mail address or phone number is already registered'],
    NO_ACCOUNT: [102, 'no account with this e-mail address or phone number'],
    BAD_NAME: [103, 'the name must have at least 2 characters'],
    BAD_PASSWORD: [104, 'the password is empty'],
    WRONG_PASSWORD: [105, 'wrong password'],
    WRONG_CODE: [109, 'the verification code does not match'],
    NO_CODE: [110, 'no verification code was sent to this number, or it has expired'],
    PHONE_TAKEN: [111, 'this phone number belongs to another account'],
    EMAIL_TAKEN: [112, 'this e-mail address belongs to another account'],
    WRONG_OLD_PASSWORD: [113, 'the old password is wrong'],
    LAST_SIGN_IN: [114, 'this is the only way to sign in to the account; it cannot be removed'],
    SELF_INVITE: [115, 'you cannot invite yourself'],
    ALREADY_LINKED: [116, 'already a contact or a member of this reading group'],
    NO_BOOK: [119, 'no such book'],
    NO_ENTRY: [120, 'no such book on your shelf'],
    NOT_MEMBER: [121, 'not a member of this reading group'],
    NO_FILE: [200, 'no file was uploaded'],
    BAD_FILE: [201, 'only TXT and EPUB books can be uploaded'],
    BAD_TABLE: [202, 'unknown sync table'],
    BAD_SYNC_DATA: [203, 'the sync data is not valid JSON'],
};

class ApiError extends Error {
    constructor(err, cause, status) {
        super(cause || err[1]);
        this.code = err[0];
        this.status = status || 200;
    }
    body() {
        return { error_code: this.code, error_cause: this.message };
    }
}

function fail(err, cause, status) {
    throw new ApiError(err, cause, status);
}

/* ------------------------------------------------------------------------------------------ */
/* State                                                                                        */
/* ------------------------------------------------------------------------------------------ */

const SYNC_TABLES = ['entry', 'contacts', 'activities', 'catalog', 'bookmark'];

const state = {
    users: new Map(),          // uid -> user
    sessions: new Map(),       // sid -> { uid, ct }
    codes: new Map(),          // 'register:<phone>' | 'bind:<uid>:<phone>' -> { code, expires }
    emailTokens: new Map(),    // token -> { uid, email }
    rows: {},                  // table -> Map(owner uid -> Map(id -> row))
    tombs: {},                 // table -> Map(owner uid -> Map(id -> ut of the delete))
    invitations: [],           // invitations to people who have no account yet
    pmessages: [],             // private messages, in order of arrival
    books: new Map(),          // bid -> book
    pushes: [],                // pushed books ("New" rows)
    feedback: [],
    bugReports: [],
    thirdUsers: new Map(),     // 'qq:<openid>' | 'wb:<uid>' -> uid
    online: new Map(),         // uid -> number of connected sockets
};
for (const t of SYNC_TABLES) {
    state.rows[t] = new Map();
    state.tombs[t] = new Map();
}

let lastStamp = 0;
/** Server time in ms, strictly increasing, so every change gets its own update time. */
function stamp() {
    lastStamp = Math.max(Date.now(), lastStamp + 1);
    return lastStamp;
}

function iso(ms) {
    return new Date(ms).toISOString();
}

const ID_CHARS = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789';
/** A 20-character record id, like the server ids in the app's samples. */
function newId() {
    const bytes = crypto.randomBytes(20);
    let s = '';
    for (const b of bytes) s += ID_CHARS[b % ID_CHARS.length];
    return s;
}

let numericSeq = 0;
/** A numeric string id, like the client's message ids. */
function newNumericId() {
    numericSeq = (numericSeq + 1) % 1000;
    return String(BigInt(Date.now()) * 1000000n + BigInt(crypto.randomInt(0, 1000) * 1000 + numericSeq));
}

function md5hex(s) {
    return crypto.createHash('md5').update(s, 'utf8').digest('hex');
}

function toLong(v) {
    const n = parseInt(v, 10);
    return Number.isFinite(n) ? n : 0;
}

function str(v) {
    return v === undefined || v === null ? '' : String(v).trim();
}

const EMAIL_RE = /^[^\s@]+@[^\s@]+\.[^\s@]+$/;
const PHONE_RE = /^\+?\d{5,20}$/;

function normalizePhone(s) {
    const p = str(s).replace(/[\s\-()]/g, '');
    const m = /^(?:\+|00)?86(1\d{10})$/.exec(p);
    return m ? m[1] : p;
}

function normalizeEmail(s) {
    return str(s).toLowerCase();
}

/** Passwords are MD5 hex from the client; compare hex without regard to letter case. */
function samePassword(stored, sent) {
    if (typeof stored !== 'string' || typeof sent !== 'string') return false;
    if (/^[0-9a-f]{32}$/i.test(stored) && /^[0-9a-f]{32}$/i.test(sent)) {
        return stored.toLowerCase() === sent.toLowerCase();
    }
    return stored === sent;
}

function sixDigitCode() {
    return String(crypto.randomInt(0, 1000000)).padStart(6, '0');
}

function log(line) {
    process.stdout.write(`[${new Date().toISOString()}] ${line}\n`);
}

function sendSms(phone, text) {
    log(`SMS to ${phone}: ${text}`);
}

function sendMail(address, text) {
    log(`MAIL to ${address}: ${text}`);
}

/* ----- table rows ----- */

function userRows(table, uid) {
    const byUser = state.rows[table];
    if (!byUser.has(uid)) byUser.set(uid, new Map());
    return byUser.get(uid);
}

function userTombs(table, uid) {
    const byUser = state.tombs[table];
    if (!byUser.has(uid)) byUser.set(uid, new Map());
    return byUser.get(uid);
}

function putRow(table, uid, row) {
    userRows(table, uid).set(row.id, row);
    userTombs(table, uid).delete(row.id);
    return row;
}

function removeRow(table, uid, id, now) {
    userRows(table, uid).delete(id);
    userTombs(table, uid).set(id, now);
}

/* ----- users ----- */

function findUserByEmail(email) {
    const e = normalizeEmail(email);
    if (!e) return null;
    for (const u of state.users.values()) if (u.email && u.email === e) return u;
    return null;
}

function findUserByPhone(phone) {
    const p = normalizePhone(phone);
    if (!p) return null;
    for (const u of state.users.values()) if (u.phone && u.phone === p) return u;
    return null;
}

/** Looks up an account by the login field, which holds an e-mail address or a phone number. */
function findUserByAccount(account) {
    const a = str(account);
    return a.includes('@') ? findUserByEmail(a) : findUserByPhone(a);
}

const AVATAR_COVERS = [10, 11, 12, 13];

function createUser(fields) {
    const now = stamp();
    const user = Object.assign({
        id: newId(),
        name: '',
        email: null,
        phone: null,
        password: null,
        cover: AVATAR_COVERS[state.users.size % AVATAR_COVERS.length],
        email_vs: 0,
        type: 0,
        qq_uid: null,
        qq_token: null,
        wb_uid: null,
        wb_token: null,
        icon_url: null,
        ut: now,
        ct: iso(now),
    }, fields);
    state.users.set(user.id, user);
    addActivity(user.id, {
        type: 5,
        title: 'system',
        intro: `欢迎你，${user.name}！你的书架会在你的各台设备之间同步。Welcome, ${user.name}: your shelf is kept in sync on all your devices.`,
    });
    // The pushed books so far, as a system recommendation (the app opens its pushed-books page).
    const pushed = [...new Set(state.pushes.filter((n) => state.books.has(n.bid)).map((n) => n.bname))];
    if (pushed.length) {
        addActivity(user.id, { type: 6, title: 'recommend', intro: `推荐书籍 Recommended for you: ${pushed.map((n) => `《${n}》`).join(' ')}` });
    }
    acceptInvitations(user);
    log(`user created: ${user.id} "${user.name}" email=${user.email || '-'} phone=${user.phone || '-'}`);
    return user;
}

/** What the app reads as a contact's status: 0 not online, 1 online (higher sorts first). */
function statusOf(uid) {
    return (state.online.get(uid) || 0) > 0 ? 1 : 0;
}

/** The User object the app parses (no password). */
function userJson(u) {
    return {
        id: u.id,
        name: u.name,
        email: u.email,
        phone: u.phone,
        cover: u.cover,
        email_vs: u.email_vs,
        type: u.type,
        status: statusOf(u.id),
        device: null,
        ut: u.ut,
        ct: u.ct,
    };
}

function touchUser(u) {
    u.ut = stamp();
}

/* ----- sessions ----- */

function signSid(sid) {
    return crypto.createHmac('sha256', SESSION_SECRET).update(sid).digest('base64').replace(/=+$/, '');
}

function newSession(res, uid) {
    const sid = crypto.randomBytes(24).toString('base64url');
    state.sessions.set(sid, { uid, ct: Date.now() });
    const value = encodeURIComponent(`s:${sid}.${signSid(sid)}`);
    res.setHeader('Set-Cookie', `connect.sid=${value}; Path=/; HttpOnly`);
    return sid;
}

/**
 * Finds the session named by a `cookie` header. The app sends back the whole Set-Cookie value it
 * stored, so attributes such as `Path=/; HttpOnly` may follow; a second Cookie header may also be
 * joined in. The first valid connect.sid wins.
 */
function sessionFromCookie(header) {
    if (!header) return null;
    const text = Array.isArray(header) ? header.join('; ') : String(header);
    for (const part of text.split(/[;,]/)) {
        const eq = part.indexOf('=');
        if (eq < 0 || part.slice(0, eq).trim() !== 'connect.sid') continue;
        let value = part.slice(eq + 1).trim();
        try {
            value = decodeURIComponent(value);
        } catch (e) {
            continue;
        }
        if (value.startsWith('s:')) value = value.slice(2);
        const dot = value.lastIndexOf('.');
        if (dot < 0) continue;
        const sid = value.slice(0, dot);
        const sig = value.slice(dot + 1);
        const want = signSid(sid);
        if (sig.length !== want.length || !crypto.timingSafeEqual(Buffer.from(sig), Buffer.from(want))) continue;
        const session = state.sessions.get(sid);
        if (session && state.users.has(session.uid)) return Object.assign({ sid }, session);
    }
    return null;
}

/* ----- activities (message centre rows) ----- */

/**
 * Adds a row to a user's `activities` table (DynamicMessage). Types follow the app's MessageType:
 * 2 private letter, 3 I invited someone to read, 4 I was invited to read, 5 system message,
 * 6 book recommendation, 7 I invited a friend, 8 a friend invited me.
 */
function addActivity(uid, fields) {
    const now = stamp();
    return putRow('activities', uid, Object.assign({
        id: newId(),
        uid,
        type: 5,
        count: 1,
        title: null,
        intro: null,
        status: 0,
        c1: 0,
        c2: 0,
        c3: 0,
        sname: null,
        tid: null,
        fid: null,
        tsid: null,
        deleted: 0,
        dirty: 0,
        ut: now,
        ct: iso(now),
    }, fields));
}

/* ----- contacts ----- */

function contactRowOf(owner, fid) {
    for (const r of userRows('contacts', owner).values()) if (r.fid === fid) return r;
    return null;
}

/** What a user is reading now: the book entry read last. */
function readingOf(uid) {
    let best = null;
    for (const e of userRows('entry', uid).values()) {
        if (!e.type || !e.bid) continue;
        if (!best || (e.lrt || 0) > (best.lrt || 0)) best = e;
    }
    return best ? { book: best.bid, bname: best.name || null, rate: String(best.rate || 0) } : { book: null, bname: null, rate: '0' };
}

function newContactRow(owner, friend) {
    const now = stamp();
    const reading = readingOf(friend.id);
    return putRow('contacts', owner, {
        id: newId(),
        uid: owner,
        fid: friend.id,
        name: friend.name,
        cover: friend.cover,
        status: statusOf(friend.id),
        devece: 0,
        book: reading.book,
        bname: reading.bname,
        rate: reading.rate,
        deleted: 0,
        dirty: 0,
        ut: now,
        ct: iso(now),
    });
}

/** Makes inviter and invitee contacts of each other; returns the inviter's new row. */
function makeContacts(inviter, invitee) {
    const row = newContactRow(inviter.id, invitee);
    if (!contactRowOf(invitee.id, inviter.id)) newContactRow(invitee.id, inviter);
    addActivity(inviter.id, { type: 7, sname: invitee.name, fid: invitee.id, c1: invitee.cover });
    addActivity(invitee.id, { type: 8, sname: inviter.name, fid: inviter.id, c1: inviter.cover });
    return row;
}

/** Copies a user's name, cover, status and reading into every contacts row that points at them. */
function refreshContactRows(uid) {
    const u = state.users.get(uid);
    if (!u) return [];
    const reading = readingOf(uid);
    const want = { name: u.name, cover: u.cover, status: statusOf(uid), book: reading.book, bname: reading.bname, rate: reading.rate };
    const changed = [];
    for (const [owner, rows] of state.rows.contacts) {
        for (const r of rows.values()) {
            if (r.fid !== uid) continue;
            if (Object.keys(want).some((k) => r[k] !== want[k])) {
                Object.assign(r, want, { ut: stamp() });
                changed.push({ owner, row: r });
            }
        }
    }
    return changed;
}

/** Pushes a `friend` event to everyone who has this user as a contact. */
function notifyContacts(uid) {
    refreshContactRows(uid);
    const u = state.users.get(uid);
    for (const [owner, rows] of state.rows.contacts) {
        for (const r of rows.values()) {
            if (r.fid !== uid) continue;
            io.to(room(owner)).emit('friend', {
                id: r.id, uid: owner, fid: uid, name: u.name, cover: u.cover, status: statusOf(uid),
            });
        }
    }
}

/* ----- reading groups (threads) ----- */

function threadMembers(tid) {
    const members = [];
    for (const [uid, rows] of state.rows.entry) {
        for (const e of rows.values()) {
            if (e.tid === tid && state.users.has(uid)) {
                members.push({ uid, entry: e });
                break;
            }
        }
    }
    return members.sort((a, b) => (a.entry.ct < b.entry.ct ? -1 : a.entry.ct > b.entry.ct ? 1 : 0));
}

function threadContactJson(m) {
    const u = state.users.get(m.uid);
    return {
        id: m.entry.id,
        uid: m.uid,
        tid: m.entry.tid,
        uname: u.name,
        ucover: u.cover,
        status: statusOf(m.uid),
        rate: Number(m.entry.rate) || 0,
        deleted: 0,
        dirty: 0,
        ut: m.entry.ut,
        ct: m.entry.ct,
    };
}

function updateThreadCount(tid) {
    const members = threadMembers(tid);
    for (const m of members) {
        if (m.entry.scount !== members.length) {
            m.entry.scount = members.length;
            m.entry.ut = stamp();
        }
    }
}

/** Puts the inviter's shelf entry `entry` on the invitee's shelf, in the same reading group. */
function addThreadMember(inviter, entry, invitee) {
    const now = stamp();
    const copy = putRow('entry', invitee.id, {
        id: newId(),
        uid: invitee.id,
        name: entry.name,
        bid: entry.bid,
        type: entry.type,
        origin: 0,
        pid: null,
        tid: entry.tid,
        ref_eid: entry.id,
        lrt: 0,
        seq: 0,
        rate: 0,
        rid: inviter.id,
        color: 0,
        cover: entry.cover || (state.books.has(entry.bid) ? state.books.get(entry.bid).cover : 0),
        scount: 0,
        but: 0,
        ci: 0,
        pc: 0,
        po: 0,
        tpc: 0,
        chapter: null,
        intro: entry.intro || null,
        bo: 0,
        crate: 0,
        deleted: 0,
        dirty: 0,
        ut: now,
        ct: iso(now),
    });
    updateThreadCount(entry.tid);
    addActivity(inviter.id, { type: 3, sname: invitee.name, title: entry.name, tid: entry.tid, fid: invitee.id, c1: invitee.cover });
    addActivity(invitee.id, { type: 4, sname: inviter.name, title: entry.name, tid: entry.tid, fid: inviter.id, c1: inviter.cover });
    return { uid: invitee.id, entry: copy };
}

/* ----- invitations to people without an account ----- */

function inviteStranger(inviter, kind, phone, email, eid, bookName) {
    const inv = { id: newId(), from: inviter.id, kind, phone: phone || null, email: email || null, eid: eid || null, ct: iso(stamp()), done: false };
    state.invitations.push(inv);
    const what = kind === 'thread' ? `to read 《${bookName}》 together` : 'to be their reading friend';
    const text = `${inviter.name} invites you ${what}. Register with this ${phone ? 'number' : 'address'} to accept.`;
    if (phone) sendSms(phone, text);
    else sendMail(email, text);
    return inv;
}

/** Carries out the invitations addressed to a new account's e-mail address or phone number. */
function acceptInvitations(user) {
    for (const inv of state.invitations) {
        if (inv.done) continue;
        if (!((inv.phone && inv.phone === user.phone) || (inv.email && inv.email === user.email))) continue;
        inv.done = true;
        const inviter = state.users.get(inv.from);
        if (!inviter || inviter.id === user.id) continue;
        if (inv.kind === 'contact') {
            if (!contactRowOf(inviter.id, user.id)) makeContacts(inviter, user);
        } else if (inv.kind === 'thread') {
            const entry = userRows('entry', inviter.id).get(inv.eid);
            if (entry && entry.tid && !threadMembers(entry.tid).some((m) => m.uid === user.id)) {
                addThreadMember(inviter, entry, user);
            }
        }
    }
}

/* ------------------------------------------------------------------------------------------ */
/* Book catalogue                                                                               */
/* ------------------------------------------------------------------------------------------ */

const HEADING_RE = /^\s*(第[0-9０-９零〇一二三四五六七八九十百千两]+[章回节卷部]|chapter\s+([0-9]+|[ivxlc]+)\b)/i;

/** Stable id for a shipped book, so ids survive a restart. */
function stableId(seed) {
    const h = crypto.createHash('sha256').update(seed).digest();
    let s = '';
    for (let i = 0; i < 20; i++) s += ID_CHARS[h[i] % ID_CHARS.length];
    return s;
}

function decodeText(buf) {
    if (buf.length >= 3 && buf[0] === 0xef && buf[1] === 0xbb && buf[2] === 0xbf) return buf.subarray(3).toString('utf8');
    if (buf.length >= 2 && buf[0] === 0xff && buf[1] === 0xfe) return new TextDecoder('utf-16le').decode(buf.subarray(2));
    if (buf.length >= 2 && buf[0] === 0xfe && buf[1] === 0xff) return new TextDecoder('utf-16be').decode(buf.subarray(2));
    try {
        return new TextDecoder('utf-8', { fatal: true }).decode(buf);
    } catch (e) {
        try {
            return new TextDecoder('gb18030').decode(buf);
        } catch (e2) {
            return buf.toString('latin1');
        }
    }
}

/** Paragraphs of a TXT book: its non-blank lines, with their character offsets. */
function txtParagraphs(text) {
    const paras = [];
    let offset = 0;
    for (const line of text.split('\n')) {
        const t = line.replace(/\r$/, '').trim();
        if (t) paras.push({ text: t, offset });
        offset += line.length + 1;
    }
    return paras;
}

/** Minimal ZIP reader (stored and deflated entries), enough for EPUB files. */
function readZip(buf) {
    let eocd = -1;
    for (let i = buf.length - 22; i >= Math.max(0, buf.length - 65557); i--) {
        if (buf.readUInt32LE(i) === 0x06054b50) {
            eocd = i;
            break;
        }
    }
    if (eocd < 0) return null;
    const count = buf.readUInt16LE(eocd + 10);
    let off = buf.readUInt32LE(eocd + 16);
    const entries = new Map();
    for (let n = 0; n < count && off + 46 <= buf.length; n++) {
        if (buf.readUInt32LE(off) !== 0x02014b50) break;
        const method = buf.readUInt16LE(off + 10);
        const csize = buf.readUInt32LE(off + 20);
        const nameLen = buf.readUInt16LE(off + 28);
        const extraLen = buf.readUInt16LE(off + 30);
        const commentLen = buf.readUInt16LE(off + 32);
        const local = buf.readUInt32LE(off + 42);
        entries.set(buf.toString('utf8', off + 46, off + 46 + nameLen), { method, csize, local });
        off += 46 + nameLen + extraLen + commentLen;
    }
    return {
        names: [...entries.keys()],
        read(name) {
            const e = entries.get(name);
            if (!e) return null;
            const nl = buf.readUInt16LE(e.local + 26);
            const el = buf.readUInt16LE(e.local + 28);
            const start = e.local + 30 + nl + el;
            const data = buf.subarray(start, start + e.csize);
            if (e.method === 0) return data;
            if (e.method === 8) return zlib.inflateRawSync(data);
            return null;
        },
    };
}

function decodeEntities(s) {
    return s.replace(/&(#x[0-9a-f]+|#\d+|amp|lt|gt|quot|apos|nbsp);/gi, (m, e) => {
        const k = e.toLowerCase();
        if (k[0] === '#') return String.fromCodePoint(k[1] === 'x' ? parseInt(k.slice(2), 16) : parseInt(k.slice(1), 10));
        return { amp: '&', lt: '<', gt: '>', quot: '"', apos: "'", nbsp: ' ' }[k];
    });
}

/** Paragraph texts of an XHTML document. */
function xhtmlParagraphs(html) {
    const body = (/<body[^>]*>([\s\S]*)<\/body>/i.exec(html) || [null, html])[1];
    return body
        .replace(/<(script|style)[^>]*>[\s\S]*?<\/\1>/gi, '')
        .replace(/<\/(p|div|h[1-6]|li|tr|blockquote)>|<br\s*\/?>/gi, '\n')
        .replace(/<[^>]+>/g, '')
        .split('\n')
        .map((t) => decodeEntities(t).replace(/\s+/g, ' ').trim())
        .filter(Boolean);
}

/** Reads an EPUB: title, author and the spine documents (one contents entry each). */
function parseEpub(buf) {
    const zip = readZip(buf);
    if (!zip) return null;
    const readText = (name) => {
        const b = zip.read(name);
        return b ? b.toString('utf8') : null;
    };
    const container = readText('META-INF/container.xml');
    const opfPath = container && (/full-path\s*=\s*"([^"]+)"/i.exec(container) || [])[1];
    const opf = opfPath && readText(opfPath);
    let docs = [];
    let title = null;
    let author = null;
    if (opf) {
        const base = opfPath.includes('/') ? opfPath.slice(0, opfPath.lastIndexOf('/') + 1) : '';
        title = (/<dc:title[^>]*>([\s\S]*?)<\/dc:title>/i.exec(opf) || [])[1] || null;
        author = (/<dc:creator[^>]*>([\s\S]*?)<\/dc:creator>/i.exec(opf) || [])[1] || null;
        const items = new Map();
        for (const m of opf.matchAll(/<item\b[^>]*>/gi)) {
            const id = (/\bid\s*=\s*"([^"]*)"/i.exec(m[0]) || [])[1];
            const href = (/\bhref\s*=\s*"([^"]*)"/i.exec(m[0]) || [])[1];
            if (id && href) items.set(id, base + decodeURIComponent(href));
        }
        for (const m of opf.matchAll(/<itemref\b[^>]*idref\s*=\s*"([^"]*)"/gi)) {
            if (items.has(m[1])) docs.push(items.get(m[1]));
        }
    }
    if (docs.length === 0) docs = zip.names.filter((n) => /\.x?html?$/i.test(n)).sort();
    const chapters = [];
    for (const name of docs) {
        const html = readText(name);
        if (html === null) continue;
        const heading = (/<h[1-3][^>]*>([\s\S]*?)<\/h[1-3]>/i.exec(html) || /<title[^>]*>([\s\S]*?)<\/title>/i.exec(html) || [])[1];
        const paras = xhtmlParagraphs(html);
        const t = heading ? decodeEntities(heading.replace(/<[^>]+>/g, '')).trim() : '';
        chapters.push({ title: t || path.basename(name).replace(/\.[^.]+$/, ''), paras });
    }
    return {
        title: title && decodeEntities(title).trim(),
        author: author && decodeEntities(author).trim(),
        chapters,
    };
}

/** Sniffs an uploaded file: 1 = TXT, 2 = EPUB, 0 = not accepted. */
function bookTypeOf(buf, filename) {
    const isZip = buf.length > 4 && buf.readUInt32LE(0) === 0x04034b50;
    if (isZip) return buf.indexOf('application/epub+zip') >= 0 || /\.epub$/i.test(filename) ? 2 : 0;
    if (buf.subarray(0, 5).toString('latin1') === '%PDF-') return 0;
    if (/\.epub$/i.test(filename) || /\.pdf$/i.test(filename)) return 0;
    // Text: no NUL bytes outside a UTF-16 file.
    const utf16 = buf.length >= 2 && ((buf[0] === 0xff && buf[1] === 0xfe) || (buf[0] === 0xfe && buf[1] === 0xff));
    if (!utf16 && buf.subarray(0, 4096).includes(0)) return 0;
    return 1;
}

/**
 * Builds a book's contents once: paragraphs, chapters (headings "第…章" or "Chapter N"; a book
 * without headings has one chapter) and the catalogue rows the app stores (BookChapter).
 */
function bookContents(book) {
    if (book.contents) return book.contents;
    let chapters = [];
    let paragraphs = [];
    let totalChars = 0;
    if (book.type === 2) {
        const epub = parseEpub(book.data) || { chapters: [] };
        let offset = 0;
        for (const ch of epub.chapters) {
            chapters.push({ title: ch.title, pc: paragraphs.length, co: offset, paras: ch.paras });
            for (const p of ch.paras) {
                paragraphs.push({ text: p, offset });
                offset += p.length + 1;
            }
        }
        totalChars = offset;
    } else {
        const text = decodeText(book.data);
        paragraphs = txtParagraphs(text);
        totalChars = text.length;
        paragraphs.forEach((p, i) => {
            if (HEADING_RE.test(p.text)) chapters.push({ title: p.text, pc: i, co: p.offset });
        });
        if (chapters.length === 0) chapters.push({ title: book.name, pc: 0, co: 0 });
        chapters.forEach((ch, i) => {
            const end = i + 1 < chapters.length ? chapters[i + 1].pc : paragraphs.length;
            ch.paras = paragraphs.slice(ch.pc, end).map((p) => p.text);
        });
    }
    const total = Math.max(totalChars, 1);
    const rows = chapters.map((ch, i) => {
        const end = i + 1 < chapters.length ? chapters[i + 1].co : totalChars;
        return {
            id: `${book.id}c${i}`,
            uid: book.owner,
            bid: book.id,
            title: ch.title,
            seq: i,
            ci: i,
            pc: ch.pc,
            po: 0,
            co: ch.co,
            bo: ch.co,
            rate: Math.round((ch.co / total) * 10000) / 10000,
            crate: Math.round(((end - ch.co) / total) * 10000) / 10000,
            tpc: paragraphs.length,
            deleted: 0,
            dirty: 0,
            ut: book.ut,
            ct: book.ct,
        };
    });
    book.contents = { chapters, paragraphs, rows };
    return book.contents;
}

function addBook(fields) {
    const book = Object.assign({
        id: newId(),
        name: '',
        author: '',
        intro: '',
        cover: 0,
        type: 1,
        owner: null,
        isPublic: false,
        data: Buffer.alloc(0),
        filename: null,
        ct: iso(Date.now()),
        ut: Date.now(),
    }, fields);
    state.books.set(book.id, book);
    return book;
}

/** The RecommendBook / Book JSON of the catalogue. */
function bookJson(b) {
    return {
        id: b.id,
        name: b.name,
        author: b.author,
        intro: b.intro,
        cover: b.cover,
        type: b.type,
        uid: b.owner,
        ct: b.ct,
        ut: b.ut,
    };
}

function publicBooks() {
    return [...state.books.values()].filter((b) => b.isPublic);
}

function loadCatalogue() {
    const dir = path.join(DATA_DIR, 'books');
    const index = JSON.parse(fs.readFileSync(path.join(dir, 'index.json'), 'utf8'));
    const loaded = stamp();
    for (const item of index) {
        const data = fs.readFileSync(path.join(dir, item.file));
        addBook({
            id: stableId(item.file),
            name: item.name,
            author: item.author,
            intro: item.intro,
            cover: item.cover,
            type: /\.epub$/i.test(item.file) ? 2 : 1,
            isPublic: true,
            data,
            filename: item.file,
            tags: item.tags || [],
            ct: item.ct,
            ut: loaded,
        });
    }
    // One push of four books, taken from the public catalogue in order (repeating when it has
    // fewer than four): the app shows pushed books in rows of four.
    const books = publicBooks();
    const pushedAt = stamp();
    for (let i = 0; books.length > 0 && i < 4; i++) {
        const b = books[i % books.length];
        state.pushes.push({ id: state.pushes.length + 1, bid: b.id, bname: b.name, intro: b.intro, cover: b.cover, ut: pushedAt });
    }
}

/* ------------------------------------------------------------------------------------------ */
/* Request parsing                                                                              */
/* ------------------------------------------------------------------------------------------ */

function decodeComponent(s, plusIsSpace) {
    const t = plusIsSpace ? s.replace(/\+/g, ' ') : s;
    try {
        return decodeURIComponent(t);
    } catch (e) {
        return t;
    }
}

function parsePairs(text, plusIsSpace) {
    const out = {};
    if (!text) return out;
    for (const pair of text.split('&')) {
        if (!pair) continue;
        const eq = pair.indexOf('=');
        const k = decodeComponent(eq < 0 ? pair : pair.slice(0, eq), plusIsSpace);
        const v = eq < 0 ? '' : decodeComponent(pair.slice(eq + 1), plusIsSpace);
        out[k] = v;
    }
    return out;
}

/**
 * The query string. The app builds its GET URLs by plain concatenation, without URL encoding:
 * raw UTF-8 bytes reach node as latin-1 characters and a '+' is a literal plus (phone numbers).
 */
function parseQuery(rawQuery) {
    let q = rawQuery || '';
    if (/[\u0080-\u00ff]/.test(q) && !/[^\u0000-\u00ff]/.test(q)) q = Buffer.from(q, 'latin1').toString('utf8');
    return parsePairs(q, false);
}

function parseMultipart(buf, boundary) {
    const fields = {};
    const files = {};
    const delim = Buffer.from(`--${boundary}`);
    const next = Buffer.from(`\r\n--${boundary}`);
    let pos = buf.indexOf(delim);
    while (pos >= 0) {
        pos += delim.length;
        if (buf[pos] === 0x2d && buf[pos + 1] === 0x2d) break;
        if (buf[pos] === 0x0d && buf[pos + 1] === 0x0a) pos += 2;
        const headEnd = buf.indexOf('\r\n\r\n', pos);
        if (headEnd < 0) break;
        const head = buf.toString('utf8', pos, headEnd);
        const end = buf.indexOf(next, headEnd + 4);
        if (end < 0) break;
        const data = buf.subarray(headEnd + 4, end);
        const disposition = (/content-disposition:([^\r\n]*)/i.exec(head) || [])[1] || '';
        const name = (/\bname="([^"]*)"/i.exec(disposition) || [])[1];
        const filename = (/\bfilename="([^"]*)"/i.exec(disposition) || [])[1];
        const contentType = ((/content-type:([^\r\n]*)/i.exec(head) || [])[1] || '').trim();
        if (name !== undefined) {
            if (filename !== undefined) files[name] = { filename, contentType, data };
            else fields[name] = data.toString('utf8');
        }
        pos = end + 2;
    }
    return { fields, files };
}

function readBody(req) {
    return new Promise((resolve, reject) => {
        const chunks = [];
        let size = 0;
        req.on('data', (c) => {
            size += c.length;
            if (size > MAX_BODY) {
                reject(new ApiError(ERR.UNKNOWN, 'request body too large', 413));
                req.destroy();
                return;
            }
            chunks.push(c);
        });
        req.on('end', () => resolve(Buffer.concat(chunks)));
        req.on('error', reject);
    });
}

/**
 * Parameters of a request: the query string, plus the body (form-urlencoded or multipart). The
 * app's xUtils GETs carry their parameters in a form body, so bodies are read for every method.
 */
function parseBody(req, body) {
    const type = String(req.headers['content-type'] || '');
    if (/multipart\/form-data/i.test(type)) {
        const b = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(type);
        return b ? parseMultipart(body, b[1] || b[2]) : { fields: {}, files: {} };
    }
    if (body.length === 0) return { fields: {}, files: {} };
    if (/application\/x-www-form-urlencoded/i.test(type) || !type) {
        return { fields: parsePairs(body.toString('utf8'), true), files: {} };
    }
    return { fields: {}, files: {} };
}

/* ------------------------------------------------------------------------------------------ */
/* Responses                                                                                    */
/* ------------------------------------------------------------------------------------------ */

function sendJson(res, status, obj) {
    const text = JSON.stringify(obj);
    res.writeHead(status, {
        'Content-Type': 'application/json; charset=utf-8',
        'Content-Length': Buffer.byteLength(text),
        'Cache-Control': 'no-cache',
    });
    res.end(text);
}

function sendBytes(res, status, type, buf) {
    res.writeHead(status, { 'Content-Type': type, 'Content-Length': buf.length });
    res.end(buf);
}

function esc(s) {
    return String(s === null || s === undefined ? '' : s)
        .replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}

function page(title, bodyHtml) {
    return `<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<title>${esc(title)}</title>
<style>
body{font-family:sans-serif;margin:0;padding:16px;line-height:1.6;color:#222;background:#faf8f2}
h1{font-size:1.3em;margin:.2em 0}h2{font-size:1.1em;margin:1.2em 0 .4em}
.meta{color:#777;font-size:.9em}.cover{float:left;margin:0 12px 8px 0;width:60px;height:80px}
p{margin:.5em 0;text-indent:2em}ol{padding-left:1.4em}a{color:#2a7f7a}
.book{clear:both;overflow:hidden;margin:12px 0}
</style></head><body>
${bodyHtml}
</body></html>
`;
}

function sendHtml(res, status, title, bodyHtml) {
    const buf = Buffer.from(page(title, bodyHtml), 'utf8');
    sendBytes(res, status, 'text/html; charset=utf-8', buf);
}

function notFoundPage(res, what) {
    sendHtml(res, 404, 'Not found', `<h1>Not found</h1><p>${esc(what)}</p>`);
}

/* ------------------------------------------------------------------------------------------ */
/* API                                                                                          */
/* ------------------------------------------------------------------------------------------ */

const routes = new Map();

/** Registers an API path; with auth the handler gets the session user as c.user. */
function api(pathname, options, handler) {
    routes.set(pathname, { auth: !!options.auth, handler });
}

function requireParam(p, name) {
    const v = str(p[name]);
    if (!v) fail(ERR.MISSING_PARAM, `missing parameter: ${name}`);
    return v;
}

function paging(p, defaultSize) {
    const si = Math.max(0, toLong(p.si));
    const ps = toLong(p.ps) > 0 ? toLong(p.ps) : defaultSize;
    return { si, ps };
}

/* ----- account ----- */

api('/api/login', {}, (c) => {
    const p = c.params;
    if (str(p.qq_uid) || str(p.wb_uid)) return thirdPartyLogin(c);
    const account = requireParam(p, 'email');
    const password = str(p.password);
    if (!password) fail(ERR.BAD_PASSWORD);
    const user = findUserByAccount(account);
    if (!user) fail(ERR.NO_ACCOUNT);
    if (!samePassword(user.password, password)) fail(ERR.WRONG_PASSWORD);
    newSession(c.res, user.id);
    log(`login: ${user.id} "${user.name}"`);
    return userJson(user);
});

/** QQ (qq_uid/qq_token) or Weibo (wb_uid/wb_token) login: finds or creates the linked account. */
function thirdPartyLogin(c) {
    const p = c.params;
    const kind = str(p.qq_uid) ? 'qq' : 'wb';
    const openId = str(p[`${kind}_uid`]);
    const token = str(p[`${kind}_token`]);
    if (!token) fail(ERR.MISSING_PARAM, `missing parameter: ${kind}_token`);
    const key = `${kind}:${openId}`;
    let user = state.users.get(state.thirdUsers.get(key));
    if (!user) {
        const name = str(p.name) || `${kind}_${openId.slice(0, 6)}`;
        user = createUser({ name, [`${kind}_uid`]: openId, [`${kind}_token`]: token, icon_url: str(p.icon_url) || null });
        state.thirdUsers.set(key, user.id);
    } else {
        user[`${kind}_token`] = token;
        if (str(p.icon_url)) user.icon_url = str(p.icon_url);
    }
    newSession(c.res, user.id);
    log(`login (${kind}): ${user.id} "${user.name}"`);
    return userJson(user);
}

api('/api/register', {}, (c) => {
    const p = c.params;
    const name = str(p.name);
    if (name.length < 2) fail(ERR.BAD_NAME);
    const account = requireParam(p, 'email');
    const password = str(p.password);
    if (!password) fail(ERR.BAD_PASSWORD);
    let user;
    if (EMAIL_RE.test(account)) {
        if (findUserByEmail(account)) fail(ERR.ACCOUNT_EXISTS);
        user = createUser({ name, email: normalizeEmail(account), password });
        mailEmailCheck(user);
    } else {
        const phone = normalizePhone(account);
        if (!PHONE_RE.test(phone)) fail(ERR.BAD_ACCOUNT);
        if (findUserByPhone(phone)) fail(ERR.ACCOUNT_EXISTS);
        checkCode(`register:${phone}`, str(p.vc));
        user = createUser({ name, phone, password });
    }
    newSession(c.res, user.id);
    return userJson(user);
});

/** Checks and uses up a verification code. */
function checkCode(key, code) {
    const rec = state.codes.get(key);
    if (!rec || rec.expires < Date.now()) fail(ERR.NO_CODE);
    if (!code || rec.code !== code) fail(ERR.WRONG_CODE);
    state.codes.delete(key);
}

function sendCode(key, phone, purpose) {
    const code = sixDigitCode();
    state.codes.set(key, { code, expires: Date.now() + CODE_TTL_MS });
    sendSms(phone, `code ${code} (${purpose})`);
}

function mailEmailCheck(user) {
    const token = crypto.randomBytes(16).toString('hex');
    state.emailTokens.set(token, { uid: user.id, email: user.email });
    sendMail(user.email, `Please confirm your e-mail address for ${user.name}: ${SITE}/mobile/verify_email?token=${token}`);
}

api('/api/user/fetch_rvc', {}, (c) => {
    const phone = normalizePhone(requireParam(c.params, 'phone'));
    if (!PHONE_RE.test(phone)) fail(ERR.BAD_ACCOUNT);
    if (findUserByPhone(phone)) fail(ERR.ACCOUNT_EXISTS);
    sendCode(`register:${phone}`, phone, 'registration');
    return { result: 'success' };
});

api('/api/logout', { auth: true }, (c) => {
    state.sessions.delete(c.session.sid);
    const uid = c.user.id;
    const before = state.online.get(uid) || 0;
    for (const s of [...io.sockets.sockets.values()]) if (s.data.sid === c.session.sid) s.disconnect(true);
    // Closing the user's last socket already told the contacts (see 'disconnect').
    if (before === 0) notifyContacts(uid);
    return { result: 'success' };
});

api('/api/user/setting', { auth: true }, (c) => {
    const u = c.user;
    return {
        id: u.id, name: u.name, email: u.email, cover: u.cover, email_vs: u.email_vs, phone: u.phone,
        qq_uid: u.qq_uid, has_qq: u.qq_uid ? 1 : 0, wb_uid: u.wb_uid, has_wb: u.wb_uid ? 1 : 0, gm_uid: null, has_gm: 0,
    };
});

api('/api/user/ch_pw', { auth: true }, (c) => {
    const oldPw = str(c.params.old_pw);
    const newPw = str(c.params.new_pw);
    if (!newPw) fail(ERR.BAD_PASSWORD);
    if (!samePassword(c.user.password, oldPw)) fail(ERR.WRONG_OLD_PASSWORD);
    c.user.password = newPw;
    touchUser(c.user);
    return userJson(c.user);
});

api('/api/user/update', { auth: true }, (c) => {
    const name = str(c.params.name);
    if (name.length < 2) fail(ERR.BAD_NAME);
    c.user.name = name;
    touchUser(c.user);
    notifyContacts(c.user.id);
    return userJson(c.user);
});

api('/api/user/bind', { auth: true }, (c) => {
    const u = c.user;
    if (str(c.params.email)) {
        const email = normalizeEmail(c.params.email);
        if (!EMAIL_RE.test(email)) fail(ERR.BAD_ACCOUNT);
        const other = findUserByEmail(email);
        if (other && other.id !== u.id) fail(ERR.EMAIL_TAKEN);
        u.email = email;
        u.email_vs = 0;
        touchUser(u);
        mailEmailCheck(u);
        return userJson(u);
    }
    const phone = normalizePhone(requireParam(c.params, 'phone'));
    if (!PHONE_RE.test(phone)) fail(ERR.BAD_ACCOUNT);
    const other = findUserByPhone(phone);
    if (other && other.id !== u.id) fail(ERR.PHONE_TAKEN);
    sendCode(`bind:${u.id}:${phone}`, phone, 'bind phone');
    return { result: 'success' };
});

api('/api/user/verify', { auth: true }, (c) => {
    const u = c.user;
    const phone = normalizePhone(requireParam(c.params, 'phone'));
    checkCode(`bind:${u.id}:${phone}`, str(c.params.phone_vn));
    const other = findUserByPhone(phone);
    if (other && other.id !== u.id) fail(ERR.PHONE_TAKEN);
    u.phone = phone;
    touchUser(u);
    acceptInvitations(u);
    return userJson(u);
});

api('/api/user/unbind', { auth: true }, (c) => {
    const u = c.user;
    const type = requireParam(c.params, 'type');
    const third = u.qq_uid || u.wb_uid;
    if (type === '1') {
        if (!u.email) fail(ERR.MISSING_PARAM, 'no e-mail address is bound');
        if (!u.phone && !third) fail(ERR.LAST_SIGN_IN);
        u.email = null;
        u.email_vs = 0;
    } else if (type === '2') {
        if (!u.phone) fail(ERR.MISSING_PARAM, 'no phone number is bound');
        if (!u.email && !third) fail(ERR.LAST_SIGN_IN);
        u.phone = null;
    } else {
        fail(ERR.MISSING_PARAM, 'type must be 1 (e-mail) or 2 (phone)');
    }
    touchUser(u);
    return userJson(u);
});

api('/api/user/reset_pw', {}, (c) => {
    const email = normalizeEmail(requireParam(c.params, 'email'));
    if (!EMAIL_RE.test(email)) fail(ERR.BAD_ACCOUNT);
    const user = findUserByEmail(email);
    if (!user) fail(ERR.NO_ACCOUNT);
    let temp = '';
    const chars = 'abcdefghijkmnpqrstuvwxyz23456789';
    for (let i = 0; i < 8; i++) temp += chars[crypto.randomInt(0, chars.length)];
    user.password = md5hex(temp);
    touchUser(user);
    sendMail(email, `Your password for ${user.name} has been reset. New password: ${temp} (sign in with it, then change it in the settings).`);
    return { result: 'success' };
});

/* ----- contacts and reading groups ----- */

/** The invitee named by fid, phone or email; null when nobody has that phone or e-mail address. */
function inviteeOf(p) {
    if (str(p.fid)) {
        const u = state.users.get(str(p.fid));
        if (!u) fail(ERR.NO_ACCOUNT);
        return { user: u };
    }
    if (str(p.phone)) {
        const phone = normalizePhone(p.phone);
        if (!PHONE_RE.test(phone)) fail(ERR.BAD_ACCOUNT);
        return { user: findUserByPhone(phone), phone };
    }
    if (str(p.email)) {
        const email = normalizeEmail(p.email);
        if (!EMAIL_RE.test(email)) fail(ERR.BAD_ACCOUNT);
        return { user: findUserByEmail(email), email };
    }
    fail(ERR.MISSING_PARAM, 'missing parameter: phone or email');
    return null;
}

api('/api/contacts/m_invite', { auth: true }, (c) => {
    const me = c.user;
    const target = inviteeOf({ phone: c.params.phone, email: c.params.email });
    if (!target.user) {
        inviteStranger(me, 'contact', target.phone, target.email);
        return { result: 'success' };
    }
    if (target.user.id === me.id) fail(ERR.SELF_INVITE);
    if (contactRowOf(me.id, target.user.id)) fail(ERR.ALREADY_LINKED);
    return makeContacts(me, target.user);
});

api('/api/thread/m_invite', { auth: true }, (c) => {
    const me = c.user;
    const eid = requireParam(c.params, 'eid');
    const entry = userRows('entry', me.id).get(eid);
    if (!entry || !entry.type || !entry.bid) fail(ERR.NO_ENTRY);
    const target = inviteeOf(c.params);
    if (!entry.tid) {
        entry.tid = newId();
        entry.ut = stamp();
    }
    if (!target.user) {
        inviteStranger(me, 'thread', target.phone, target.email, entry.id, entry.name);
        return { result: 'success' };
    }
    if (target.user.id === me.id) fail(ERR.SELF_INVITE);
    if (threadMembers(entry.tid).some((m) => m.uid === target.user.id)) fail(ERR.ALREADY_LINKED);
    return threadContactJson(addThreadMember(me, entry, target.user));
});

api('/api/thread/members', { auth: true }, (c) => {
    const tid = requireParam(c.params, 'tid');
    const members = threadMembers(tid);
    if (!members.some((m) => m.uid === c.user.id)) return [];
    const { si, ps } = paging(c.params, 20);
    return members.slice(si, si + ps).map(threadContactJson);
});

api('/api/thread/member/rm', { auth: true }, (c) => {
    const tid = requireParam(c.params, 'tid');
    const mid = requireParam(c.params, 'mid');
    const members = threadMembers(tid);
    if (!members.some((m) => m.uid === c.user.id)) fail(ERR.NOT_MEMBER);
    if (!members.some((m) => m.uid === mid)) fail(ERR.NOT_MEMBER, 'that user is not a member of this reading group');
    const now = stamp();
    for (const e of [...userRows('entry', mid).values()]) if (e.tid === tid) removeRow('entry', mid, e.id, now);
    updateThreadCount(tid);
    return { result: 'success' };
});

/* ----- private messages ----- */

api('/api/pmessage/history', { auth: true }, (c) => {
    const me = c.user.id;
    const fid = requireParam(c.params, 'fid');
    const { si, ps } = paging(c.params, 20);
    return state.pmessages
        .filter((m) => (m.sid === me && m.rid === fid) || (m.sid === fid && m.rid === me))
        .sort((a, b) => b.ut - a.ut)
        .slice(si, si + ps);
});

/* ----- books ----- */

api('/api/recommend/books', {}, (c) => {
    const { si, ps } = paging(c.params, 20);
    return publicBooks()
        .sort((a, b) => (a.ct < b.ct ? 1 : a.ct > b.ct ? -1 : 0))
        .slice(si, si + ps)
        .map(bookJson);
});

api('/api/search/books', {}, (c) => {
    const { si, ps } = paging(c.params, 20);
    const words = str(c.params.q).toLowerCase().split(/\s+/).filter(Boolean);
    // A word "tags:<category>" (the category screen) matches a book carrying that tag.
    return publicBooks()
        .filter((b) => {
            const hay = `${b.name}\n${b.author}\n${b.intro}`.toLowerCase();
            const tags = (b.tags || []).map((t) => t.toLowerCase());
            return words.every((w) => (w.startsWith('tags:') ? tags.includes(w.slice(5)) : hay.includes(w)));
        })
        .slice(si, si + ps)
        .map(bookJson);
});

api('/api/push_books/ls', {}, (c) => {
    const { si, ps } = paging(c.params, 20);
    const until = toLong(c.params.ut) || Date.now();
    const list = state.pushes
        .filter((n) => n.ut <= until && state.books.has(n.bid))
        .sort((a, b) => b.ut - a.ut || a.id - b.id)
        .slice(si, si + ps);
    // The app shows rows of four; keep whole rows only.
    return list.slice(0, list.length - (list.length % 4));
});

api('/api/book/catalog', {}, (c) => {
    const book = state.books.get(requireParam(c.params, 'bid'));
    if (!book) fail(ERR.NO_BOOK);
    return bookContents(book).rows;
});

/** Upload: multipart `id` (the client's book id) and `file`. Failures use a non-2xx status. */
api('/api/book/upload', {}, (c) => {
    if (!c.session) fail(ERR.NOT_LOGGED_IN, null, 401);
    const file = c.files.file;
    if (!file || file.data.length === 0) fail(ERR.NO_FILE, null, 400);
    const type = bookTypeOf(file.data, file.filename || '');
    if (!type) fail(ERR.BAD_FILE, null, 415);
    const base = path.basename(String(file.filename || '').replace(/\\/g, '/')).replace(/\.[^.]+$/, '');
    const now = stamp();
    const book = addBook({
        type,
        owner: c.user.id,
        isPublic: false,
        data: Buffer.from(file.data),
        filename: file.filename || null,
        clientId: str(c.params.id) || null,
        ct: iso(now),
        ut: now,
    });
    let name = base && !/^\?+$/.test(base) ? base : '';
    if (type === 2) {
        const epub = parseEpub(book.data);
        if (epub && epub.title) name = epub.title;
        if (epub && epub.author) book.author = epub.author;
    }
    book.name = name || `book ${book.id}`;
    const contents = bookContents(book);
    book.intro = contents.paragraphs.slice(0, 3).map((p) => p.text).join(' ').slice(0, 120);
    log(`upload: ${c.user.id} stored ${book.id} "${book.name}" type=${type} ${book.data.length} bytes (client id ${book.clientId || '-'})`);
    return bookJson(book);
});

/* ----- sync ----- */

/** Local-only fields the server does not keep. */
const LOCAL_FIELDS = ['locId', 'uploaded', 'path', 'downloaded'];

function parseSyncData(text) {
    const t = str(text);
    if (!t) return { dirty: [], deleted: [] };
    let data = null;
    for (const candidate of [t, `{${t}}`]) {
        try {
            data = JSON.parse(candidate);
            break;
        } catch (e) {
            data = null;
        }
    }
    if (!data || typeof data !== 'object') fail(ERR.BAD_SYNC_DATA);
    return {
        dirty: Array.isArray(data.dirty) ? data.dirty : [],
        deleted: Array.isArray(data.deleted) ? data.deleted.map(String) : [],
    };
}

api('/api/sync', { auth: true }, (c) => {
    const table = str(c.params.table).toLowerCase();
    if (!SYNC_TABLES.includes(table)) fail(ERR.BAD_TABLE);
    const uid = c.user.id;
    const since = toLong(c.params.ut);
    const data = parseSyncData(c.params.data);
    const now = stamp();
    const rows = userRows(table, uid);
    const touchedThreads = new Set();
    for (const row of data.dirty) {
        if (!row || typeof row !== 'object' || !str(row.id)) continue;
        const id = str(row.id);
        const old = rows.get(id);
        if (old && old.tid) touchedThreads.add(old.tid);
        if (Number(row.deleted) === 1) {
            removeRow(table, uid, id, now);
            continue;
        }
        const merged = Object.assign({}, old || {}, row, { id, ut: now, dirty: 0, deleted: 0 });
        for (const f of LOCAL_FIELDS) delete merged[f];
        if (!merged.uid) merged.uid = uid;
        if (!merged.ct) merged.ct = iso(now);
        putRow(table, uid, merged);
        if (merged.tid) touchedThreads.add(merged.tid);
    }
    for (const id of data.deleted) {
        const old = rows.get(id);
        if (old && old.tid) touchedThreads.add(old.tid);
        removeRow(table, uid, id, now);
    }
    if (table === 'entry') {
        for (const tid of touchedThreads) updateThreadCount(tid);
        refreshContactRows(uid);
    }
    const ut = stamp();
    const dirty = [...rows.values()].filter((r) => r.ut > since).sort((a, b) => a.ut - b.ut);
    const deleted = [...userTombs(table, uid)].filter(([, t]) => t > since).map(([id]) => id);
    return { dirty, deleted, ut: String(ut) };
});

api('/api/sync/book', { auth: true }, (c) => {
    const since = toLong(c.params.ut);
    const seen = new Set();
    const data = [];
    for (const e of userRows('entry', c.user.id).values()) {
        const book = e.bid && state.books.get(e.bid);
        if (!book || seen.has(book.id) || book.ut <= since) continue;
        seen.add(book.id);
        data.push({ bid: book.id, ut: book.ut });
    }
    return { data, ut: String(stamp()) };
});

/* ----- feedback and bug reports ----- */

api('/api/feedback', {}, (c) => {
    const content = requireParam(c.params, 'content');
    const item = { id: newId(), uid: c.user ? c.user.id : null, title: str(c.params.title), content, ct: iso(stamp()) };
    state.feedback.push(item);
    log(`feedback ${item.id} from ${item.uid || 'anonymous'}: ${item.title}`);
    return { id: item.id, title: item.title, ct: item.ct };
});

api('/api/report_bug', {}, (c) => {
    const error = requireParam(c.params, 'error');
    const item = { id: newId(), uid: c.user ? c.user.id : null, type: toLong(c.params.type), error, ct: iso(stamp()) };
    state.bugReports.push(item);
    log(`bug report ${item.id} from ${item.uid || 'anonymous'}: ${error.length} characters`);
    return { id: item.id };
});

/* ------------------------------------------------------------------------------------------ */
/* Files and pages                                                                              */
/* ------------------------------------------------------------------------------------------ */

function readDataFile(rel) {
    const file = path.join(DATA_DIR, rel);
    if (!file.startsWith(DATA_DIR + path.sep)) return null;
    try {
        return fs.readFileSync(file);
    } catch (e) {
        return null;
    }
}

function bookLinks(b) {
    return `<a href="/mobile/book/${b.type}/${encodeURIComponent(b.id)}">试读 Try reading</a> · <a href="/mobile/mobile_book_detail?bid=${encodeURIComponent(b.id)}">详情 Details</a>`;
}

function bookHeader(b) {
    const cover = b.cover ? `<img class="cover" src="/static/image/${b.cover}/2" alt="">` : '';
    return `<div class="book">${cover}<h1>${esc(b.name)}</h1><div class="meta">${esc(b.author)}</div><div class="meta">${esc(b.intro)}</div></div>`;
}

/** Try-read: the book's first chapters, up to about 3000 characters. */
function tryReadPage(res, bid) {
    const b = state.books.get(bid);
    if (!b) return notFoundPage(res, `no book ${bid}`);
    const { chapters } = bookContents(b);
    let html = bookHeader(b);
    let shown = 0;
    for (const ch of chapters) {
        if (shown > 3000) break;
        html += `<h2>${esc(ch.title)}</h2>`;
        for (const p of ch.paras) {
            if (p === ch.title) continue;
            html += `<p>${esc(p)}</p>`;
            shown += p.length;
        }
    }
    if (shown === 0) html += '<p>(empty)</p>';
    html += `<p class="meta">${bookLinks(b)}</p>`;
    return sendHtml(res, 200, b.name, html);
}

function detailPage(res, bid) {
    const b = state.books.get(bid);
    if (!b) return notFoundPage(res, `no book ${bid}`);
    const { rows, paragraphs } = bookContents(b);
    const type = b.type === 2 ? 'EPUB' : 'TXT';
    let html = bookHeader(b);
    html += `<p class="meta">${type} · ${b.data.length} bytes · ${paragraphs.length} paragraphs · ${esc(b.ct.slice(0, 10))}</p>`;
    html += `<h2>目录 Contents</h2><ol>${rows.map((r) => `<li>${esc(r.title)}</li>`).join('')}</ol>`;
    html += `<p>${bookLinks(b)}</p>`;
    return sendHtml(res, 200, b.name, html);
}

function pushPage(res, id, bid) {
    const push = state.pushes.find((n) => String(n.id) === id);
    const b = state.books.get(bid || (push && push.bid));
    if (!push || !b) return notFoundPage(res, `no pushed book ${id}`);
    let html = `<div class="meta">推荐 Pushed on ${esc(iso(push.ut).slice(0, 10))}</div>${bookHeader(b)}`;
    const first = bookContents(b).chapters[0];
    if (first) html += `<h2>${esc(first.title)}</h2>` + first.paras.filter((p) => p !== first.title).slice(0, 3).map((p) => `<p>${esc(p)}</p>`).join('');
    html += `<p>${bookLinks(b)}</p>`;
    return sendHtml(res, 200, b.name, html);
}

function pushListPage(res) {
    const list = [...state.pushes].sort((a, b) => b.ut - a.ut || a.id - b.id);
    const html = '<h1>推荐书籍 Pushed books</h1>' + list
        .filter((n) => state.books.has(n.bid))
        .map((n) => `<div class="book"><a href="/mobile/push_books/${n.id}?bid=${encodeURIComponent(n.bid)}">${esc(n.bname)}</a><div class="meta">${esc(n.intro)}</div></div>`)
        .join('');
    return sendHtml(res, 200, 'Pushed books', html);
}

function termsPage(res) {
    const html = `<h1>服务条款 Terms of service</h1>
<p>This server is a test stand-in for the book shelf service. Accounts, shelves, contacts and messages live in its memory only and are gone when it stops.</p>
<p>本服务仅用于测试：账户、书架、联系人和消息只保存在内存中，服务停止后即清除。</p>
<p class="meta">${state.users.size} accounts · ${publicBooks().length} public books</p>`;
    return sendHtml(res, 200, 'Terms of service', html);
}

function verifyEmailPage(res, token) {
    const rec = state.emailTokens.get(token);
    const user = rec && state.users.get(rec.uid);
    if (!user || user.email !== rec.email) return notFoundPage(res, 'this confirmation link is not valid');
    state.emailTokens.delete(token);
    user.email_vs = 1;
    touchUser(user);
    return sendHtml(res, 200, 'E-mail confirmed', `<h1>E-mail confirmed</h1><p>${esc(user.email)} is now confirmed for ${esc(user.name)}.</p>`);
}

function handleStatic(req, res, pathname, query) {
    let m;
    if ((m = /^\/static\/image\/(-?\d+)\/([123])$/.exec(pathname))) {
        const png = readDataFile(`covers/${m[1]}.png`);
        return png ? sendBytes(res, 200, 'image/png', png) : notFoundPage(res, `no image ${m[1]}`);
    }
    if ((m = /^\/static\/book\/([^/]+)$/.exec(pathname))) {
        const b = state.books.get(decodeComponent(m[1], false));
        if (!b) return notFoundPage(res, 'no such book');
        return sendBytes(res, 200, b.type === 2 ? 'application/epub+zip' : 'text/plain; charset=utf-8', b.data);
    }
    if (pathname === '/images/logo/144.png') {
        const png = readDataFile('images/logo/144.png');
        return png ? sendBytes(res, 200, 'image/png', png) : notFoundPage(res, 'no logo');
    }
    if ((m = /^\/mobile\/book\/(\d+)\/([^/]+)$/.exec(pathname))) return tryReadPage(res, decodeComponent(m[2], false));
    if (pathname === '/mobile/mobile_book_detail') return detailPage(res, str(query.bid));
    if (pathname === '/mobile/push_books/ls') return pushListPage(res);
    if ((m = /^\/mobile\/push_books\/(\d+)$/.exec(pathname))) return pushPage(res, m[1], str(query.bid));
    if (pathname === '/mobile/terms' || pathname === '/mobile/about') return termsPage(res);
    if (pathname === '/mobile/verify_email') return verifyEmailPage(res, str(query.token));
    if (pathname === '/qq/loading') return sendHtml(res, 200, 'QQ', '<p>QQ sign-in finished; return to the app.</p>');
    if (pathname === '/' || pathname === '/mobile') {
        return sendHtml(res, 200, 'Books', '<h1>Books</h1>' + publicBooks().map((b) => bookHeader(b) + `<p class="meta">${bookLinks(b)}</p>`).join(''));
    }
    return notFoundPage(res, pathname);
}

/* ------------------------------------------------------------------------------------------ */
/* HTTP server                                                                                  */
/* ------------------------------------------------------------------------------------------ */

async function handle(req, res) {
    const rawUrl = req.url || '/';
    const qi = rawUrl.indexOf('?');
    const pathname = decodeComponent(qi < 0 ? rawUrl : rawUrl.slice(0, qi), false).replace(/\/+$/, '') || '/';
    const query = parseQuery(qi < 0 ? '' : rawUrl.slice(qi + 1));
    const route = routes.get(pathname);
    if (!route) {
        if (pathname.startsWith('/api/')) return sendJson(res, 200, new ApiError(ERR.NO_SERVICE).body());
        return handleStatic(req, res, pathname, query);
    }
    let status = 200;
    let result;
    try {
        const body = await readBody(req);
        const { fields, files } = parseBody(req, body);
        const params = Object.assign({}, query, fields);
        const session = sessionFromCookie(req.headers.cookie);
        const user = session ? state.users.get(session.uid) : null;
        if (route.auth && !user) fail(ERR.NOT_LOGGED_IN);
        result = route.handler({ req, res, params, files, session, user });
    } catch (e) {
        if (e instanceof ApiError) {
            status = e.status;
            result = e.body();
        } else {
            log(`error in ${pathname}: ${e.stack || e}`);
            result = new ApiError(ERR.SERVER).body();
        }
    }
    sendJson(res, status, result);
    const code = result && !Array.isArray(result) && result.error_code !== undefined ? ` error ${result.error_code}` : '';
    log(`${req.method} ${req.headers.host || '-'}${pathname} -> ${status}${code}`);
}

const server = http.createServer((req, res) => {
    handle(req, res).catch((e) => {
        log(`error: ${e.stack || e}`);
        if (!res.headersSent) sendJson(res, 200, new ApiError(ERR.SERVER).body());
    });
});

/* ------------------------------------------------------------------------------------------ */
/* socket.io                                                                                    */
/* ------------------------------------------------------------------------------------------ */

// allowEIO3 also lets an engine.io v3 client (socket.io-client 1.x) in; io.socket 2.x speaks v4.
const io = new Server(server, { allowEIO3: true, cors: { origin: true, credentials: true } });

function room(uid) {
    return `user:${uid}`;
}

/** The socket's user comes from the connect.sid cookie of the handshake. */
io.use((socket, next) => {
    const session = sessionFromCookie(socket.handshake.headers.cookie);
    if (!session) return next(new Error('not logged in'));
    socket.data.uid = session.uid;
    socket.data.sid = session.sid;
    return next();
});

function socketError(err, cause) {
    return new ApiError(err, cause).body();
}

/**
 * `pmessage.new` from a client: one argument, a JSON string (or object) with id, rid, content,
 * sname, scover. The sender is the socket's user. The message is stored, the receiver gets an
 * activities row (private letter), and the message goes to the receiver and back to the sender.
 */
function onPrivateMessage(socket, arg) {
    const sender = state.users.get(socket.data.uid);
    let m = arg;
    if (typeof m === 'string') {
        try {
            m = JSON.parse(m);
        } catch (e) {
            m = null;
        }
    }
    if (!sender) return socket.emit('pmessage.new', socketError(ERR.NOT_LOGGED_IN));
    if (!m || typeof m !== 'object') return socket.emit('pmessage.new', socketError(ERR.MISSING_PARAM, 'the message is not JSON'));
    const receiver = state.users.get(str(m.rid));
    if (!receiver) return socket.emit('pmessage.new', socketError(ERR.NO_ACCOUNT, 'no such receiver'));
    const content = str(m.content);
    if (!content) return socket.emit('pmessage.new', socketError(ERR.MISSING_PARAM, 'the message is empty'));
    if (content.length > 1000) return socket.emit('pmessage.new', socketError(ERR.MISSING_PARAM, 'the message is longer than 1000 characters'));
    let id = str(m.id);
    if (!id || state.pmessages.some((x) => x.id === id)) id = newNumericId();
    const now = stamp();
    const msg = {
        id, sid: sender.id, rid: receiver.id, content, ct: iso(now), ut: now,
        sname: sender.name, scover: sender.cover, type: 0, deleted: 0, dirty: 0,
    };
    state.pmessages.push(msg);
    let row = null;
    for (const r of userRows('activities', receiver.id).values()) if (r.type === 2 && r.fid === sender.id) row = r;
    if (row) {
        Object.assign(row, { count: (row.count || 0) + 1, intro: content, sname: sender.name, title: sender.name, c1: sender.cover, ut: stamp() });
    } else {
        addActivity(receiver.id, { type: 2, count: 1, title: sender.name, intro: content, sname: sender.name, fid: sender.id, c1: sender.cover });
    }
    io.to(room(receiver.id)).to(room(sender.id)).emit('pmessage.new', msg);
    log(`pmessage ${id}: ${sender.id} -> ${receiver.id}`);
    return undefined;
}

io.on('connection', (socket) => {
    const uid = socket.data.uid;
    socket.join(room(uid));
    const before = state.online.get(uid) || 0;
    state.online.set(uid, before + 1);
    log(`socket connected: ${uid} (${before + 1} open)`);
    if (before === 0) notifyContacts(uid);
    socket.on('pmessage.new', (arg) => onPrivateMessage(socket, arg));
    socket.on('disconnect', () => {
        const n = (state.online.get(uid) || 1) - 1;
        if (n > 0) state.online.set(uid, n);
        else state.online.delete(uid);
        log(`socket disconnected: ${uid} (${n} open)`);
        if (n === 0) notifyContacts(uid);
    });
});

/* ------------------------------------------------------------------------------------------ */

loadCatalogue();
server.listen(PORT, () => {
    log(`stand-in server listening on port ${PORT}; ${state.books.size} books in the catalogue`);
});
