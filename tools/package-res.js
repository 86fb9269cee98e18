// Packages src/main/res and src/main/assets with Debian's aapt so that every resource keeps the id that the
// given R.java assigns it, and writes Robolectric's test_config.properties.
// Usage: node tools/package-res.js <project dir> <build dir>
'use strict';
const fs = require('fs');
const path = require('path');
const { execFileSync } = require('child_process');

const base = process.argv[2] || '.';
const target = process.argv[3] || path.join(base, 'target');
const main = path.join(base, 'src/main');
const res = path.join(main, 'res');
const gen = path.join(target, 'res-gen');
const FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk';

// type -> name -> id, from the given R.java
const ids = {};
let type = null;
for (const line of fs.readFileSync(path.join(main, 'java/com/lanvenix/midetec/R.java'), 'utf8').split('\n')) {
    let m = line.match(/public static final class (\w+)/);
    if (m) { type = m[1]; ids[type] = ids[type] || {}; continue; }
    m = line.match(/public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);/);
    if (m && type && type !== 'styleable') ids[type][m[1]] = m[2];
}

// what src/main/res defines, and the ids its files declare with @+id
const defined = {};
const usedIds = new Set();
const define = (t, n) => { (defined[t] = defined[t] || new Set()).add(n); };
const VALUE_TAGS = { 'string-array': 'array', 'integer-array': 'array', array: 'array' };
for (const dir of fs.existsSync(res) ? fs.readdirSync(res) : []) {
    const t = dir.split('-')[0];
    for (const file of fs.readdirSync(path.join(res, dir))) {
        const text = file.endsWith('.xml') ? fs.readFileSync(path.join(res, dir, file), 'utf8') : '';
        for (const m of text.matchAll(/@\+id\/(\w+)/g)) usedIds.add(m[1]);
        if (t !== 'values') { define(t, file.replace(/(\.9)?\.\w+$/, '')); continue; }
        for (const m of text.matchAll(/<([\w-]+)\s+[^>]*?name="([\w.]+)"[^>]*>/g)) {
            const tag = m[1];
            if (tag === 'declare-styleable') continue;
            if (tag === 'item') {
                const it = m[0].match(/type="(\w+)"/);
                if (it) define(it[1], m[2]);
                continue;
            }
            define(VALUE_TAGS[tag] || tag, m[2].replace(/\./g, '_'));
        }
    }
}

let idItems = '';
for (const n of usedIds) {
    if (ids.id && ids.id[n]) { idItems += `    <item type="id" name="${n}"/>\n`; define('id', n); }
}
let publics = '';
for (const t of Object.keys(defined)) {
    for (const n of defined[t]) {
        if (ids[t] && ids[t][n]) publics += `    <public type="${t}" name="${n}" id="${ids[t][n]}"/>\n`;
    }
}
fs.mkdirSync(path.join(gen, 'values'), { recursive: true });
fs.writeFileSync(path.join(gen, 'values/ids.xml'), `<?xml version="1.0" encoding="utf-8"?>\n<resources>\n${idItems}</resources>\n`);
fs.writeFileSync(path.join(gen, 'values/public.xml'), `<?xml version="1.0" encoding="utf-8"?>\n<resources>\n${publics}</resources>\n`);

const apk = path.join(target, 'midetec.ap_');
const manifest = path.join(main, 'AndroidManifest.xml');
const args = ['package', '-f', '-M', manifest, '-S', res, '-S', gen, '--auto-add-overlay', '-I', FRAMEWORK, '-F', apk];
if (fs.existsSync(path.join(main, 'assets'))) args.push('-A', path.join(main, 'assets'));
execFileSync('aapt', args, { stdio: 'inherit' });

const config = path.join(target, 'res-config/com/android/tools');
fs.mkdirSync(config, { recursive: true });
fs.writeFileSync(path.join(config, 'test_config.properties'),
    `android_merged_manifest=${path.resolve(manifest)}\nandroid_resource_apk=${path.resolve(apk)}\n` +
    'android_custom_package=com.lanvenix.midetec\n');
