CREATE TABLE user (
    locId          INTEGER PRIMARY KEY AUTOINCREMENT,
    id             VARCHAR(255) UNIQUE,
    deleted        INTEGER DEFAULT 0,
    dirty          INTEGER DEFAULT 0,
    ut             INTEGER DEFAULT 0,
    ct             VARCHAR(255),
    uid            VARCHAR(255),
    name           VARCHAR(255),
    email          VARCHAR(255),
    phone          VARCHAR(255),
    password       VARCHAR(255),
    cover          INTEGER DEFAULT 0
);

CREATE TABLE contacts (
    locId          INTEGER PRIMARY KEY AUTOINCREMENT,
    id             VARCHAR(255) UNIQUE,
    deleted        INTEGER DEFAULT 0,
    dirty          INTEGER DEFAULT 0,
    ut             INTEGER DEFAULT 0,
    ct             VARCHAR(255),
    uid            VARCHAR(255),
    fid            VARCHAR(255),
    cover          INTEGER DEFAULT 0,
    status         INTEGER DEFAULT 0,
    devece         INTEGER DEFAULT 0,
    name           VARCHAR(255),
    book           VARCHAR(255),
    rate           VARCHAR(255)
);

CREATE TABLE entry (
    locId          INTEGER PRIMARY KEY AUTOINCREMENT,
    id             VARCHAR(255) UNIQUE,
    deleted        INTEGER DEFAULT 0,
    dirty          INTEGER DEFAULT 0,
    ut             INTEGER DEFAULT 0,
    ct             VARCHAR(255),
    uid            VARCHAR(255),
    name           VARCHAR(255),
    bid            VARCHAR(255),
    type           INTEGER DEFAULT 0,
    origin         INTEGER DEFAULT 0,
    pid            VARCHAR(255),
    tid            VARCHAR(255),
    ref_eid        VARCHAR(255),
    lrt            INTEGER DEFAULT 0,
    seq            INTEGER DEFAULT 0,
    rate           REAL DEFAULT 0,
    rid            VARCHAR(255),
    color          INTEGER DEFAULT 0,
    cover          INTEGER DEFAULT 0,
    uploaded       INTEGER DEFAULT 1,
    path           VARCHAR(1024),
    downloaded     INTEGER DEFAULT 0,
    scount         INTEGER DEFAULT 0,
    but            INTEGER DEFAULT 0,
    ci             INTEGER DEFAULT 0,
    pc             INTEGER DEFAULT 0,
    po             INTEGER DEFAULT 0,
    tpc            INTEGER DEFAULT 0,
    chapter        VARCHAR(255),
    intro          TEXT,
    bo             INTEGER DEFAULT 0,
    crate          REAL DEFAULT 0
);

CREATE TABLE pmessage (
    locId          INTEGER PRIMARY KEY AUTOINCREMENT,
    id             VARCHAR(255) UNIQUE,
    deleted        INTEGER DEFAULT 0,
    dirty          INTEGER DEFAULT 0,
    ut             INTEGER DEFAULT 0,
    ct             VARCHAR(255),
    uid            VARCHAR(255),
    content        TEXT,
    rid            VARCHAR(255),
    sid            VARCHAR(255),
    sname          VARCHAR(255),
    scover         INTEGER DEFAULT 0,
    type           INTEGER DEFAULT 0
);

CREATE TABLE threadmessage (
    locId          INTEGER PRIMARY KEY AUTOINCREMENT,
    id             VARCHAR(255) UNIQUE,
    deleted        INTEGER DEFAULT 0,
    dirty          INTEGER DEFAULT 0,
    ut             INTEGER DEFAULT 0,
    ct             VARCHAR(255),
    uid            VARCHAR(255),
    content        TEXT,
    tid            VARCHAR(255),
    uname          VARCHAR(255),
    ucover         INTEGER DEFAULT 0,
    sid            VARCHAR(255)
);

CREATE TABLE threadcontacts (
    locId          INTEGER PRIMARY KEY AUTOINCREMENT,
    id             VARCHAR(255) UNIQUE,
    deleted        INTEGER DEFAULT 0,
    dirty          INTEGER DEFAULT 0,
    ut             INTEGER DEFAULT 0,
    ct             VARCHAR(255),
    uid            VARCHAR(255),
    uname          VARCHAR(255),
    ucover         INTEGER DEFAULT 0,
    status         INTEGER DEFAULT 0,
    rate           REAL DEFAULT 0,
    tid            VARCHAR(255)
);

CREATE TABLE searchword (
    locId          INTEGER PRIMARY KEY AUTOINCREMENT,
    id             VARCHAR(255) UNIQUE,
    deleted        INTEGER DEFAULT 0,
    dirty          INTEGER DEFAULT 0,
    ut             INTEGER DEFAULT 0,
    ct             VARCHAR(255),
    uid            VARCHAR(255),
    word           VARCHAR(255)
);

CREATE TABLE synctime (
    locId          INTEGER PRIMARY KEY AUTOINCREMENT,
    id             VARCHAR(255) UNIQUE,
    deleted        INTEGER DEFAULT 0,
    dirty          INTEGER DEFAULT 0,
    ut             INTEGER DEFAULT 0,
    ct             VARCHAR(255),
    uid            VARCHAR(255),
    tableName      VARCHAR(255),
    syncTimeMillis INTEGER DEFAULT 0
);

CREATE TABLE catalog (
    locId          INTEGER PRIMARY KEY AUTOINCREMENT,
    id             VARCHAR(255) UNIQUE,
    deleted        INTEGER DEFAULT 0,
    dirty          INTEGER DEFAULT 0,
    ut             INTEGER DEFAULT 0,
    ct             VARCHAR(255),
    uid            VARCHAR(255),
    bid            VARCHAR(255),
    title          VARCHAR(255),
    ci             INTEGER DEFAULT 0,
    pc             INTEGER DEFAULT 0,
    po             INTEGER DEFAULT 0,
    co             INTEGER DEFAULT 0,
    bo             INTEGER DEFAULT 0,
    rate           REAL DEFAULT 0,
    crate          REAL DEFAULT 0,
    tpc            INTEGER DEFAULT 0,
    seq            INTEGER DEFAULT 0
);

CREATE TABLE bookmark (
    locId          INTEGER PRIMARY KEY AUTOINCREMENT,
    id             VARCHAR(255) UNIQUE,
    deleted        INTEGER DEFAULT 0,
    dirty          INTEGER DEFAULT 0,
    ut             INTEGER DEFAULT 0,
    ct             VARCHAR(255),
    uid            VARCHAR(255),
    bid            VARCHAR(255),
    title          VARCHAR(255),
    ci             INTEGER DEFAULT 0,
    pc             INTEGER DEFAULT 0,
    po             INTEGER DEFAULT 0,
    bo             INTEGER DEFAULT 0,
    rate           REAL DEFAULT 0,
    tpc            INTEGER DEFAULT 0
);

