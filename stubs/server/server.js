// Stand-in for the app's server (https://api.tellalio.com/v2/...) and its media host
// (https://assets.example), which can't be reached here. Plain Node, no packages:
//   node stubs/server/server.js [port]      (listens on 127.0.0.1, port 8787 by default)
// Accounts, tokens, circuit logs (checkins), favourites (if_object_labels) and short urls are kept
// in memory per user while it runs. Answers are JSON objects with HTTP 200; a failure is
// {"error":{"code":..,"errorDetail":".."}}, because the client reads no body of a status >= 400.
// Files under stubs/server/media/ are served at the media host's paths.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const port = Number(process.argv[2] || 8787);
const mediaRoot = path.join(__dirname, 'media');
const PAGE = 100;

const users = new Map();   // email -> {id, salt, hash}
const tokens = new Map();  // token -> user id
const stores = new Map();  // user id -> {circuit_log: Map, if_object_label: Map}
const shortUrls = new Map(); // code -> long url
let nextUserId = 1001;
let nextRecordId = 1;
let lastModified = 0;

function hash(salt, password) {
	return crypto.createHash('sha256').update(salt + ':' + password).digest('hex');
}

// A server time that never repeats, so modifiedAfter never splits or repeats a change.
function now() {
	lastModified = Math.max(Date.now(), lastModified + 1);
	return lastModified;
}

function error(code, detail) {
	return {error: {code: code, errorDetail: detail}};
}

function token(q) {
	if (q.get('grant_type') === 'client_credentials') {
		return error(503, 'Facebook login is not available on this server');
	}
	if (q.get('grant_type') !== 'password') {
		return error(400, 'Unsupported grant_type');
	}
	const email = q.get('email') || '';
	const password = q.get('password') || '';
	if (q.get('createAccount') === 'true') {
		if (!email || !password) {
			return error(400, 'Email and password are required');
		}
		if (users.has(email)) {
			return error(409, 'An account with this email already exists');
		}
		const salt = crypto.randomBytes(8).toString('hex');
		users.set(email, {id: nextUserId++, salt: salt, hash: hash(salt, password)});
	}
	const user = users.get(email);
	if (!user || user.hash !== hash(user.salt, password)) {
		return error(401, 'Invalid email or password');
	}
	const t = crypto.randomBytes(16).toString('hex');
	tokens.set(t, user.id);
	return {access_token: t, user_id: user.id};
}

function userOf(req) {
	const m = /^OAuth (.+)$/.exec(req.headers['authentication'] || '');
	return m ? tokens.get(m[1]) : undefined;
}

function storeOf(userId, type) {
	if (!stores.has(userId)) {
		stores.set(userId, {circuit_log: new Map(), if_object_label: new Map()});
	}
	return stores.get(userId)[type];
}

function keyOf(type, r) {
	return type === 'circuit_log' ? r.uuid : [r.object_uuid, r.object_type, r.label_type].join('\n');
}

function isDeleted(r) {
	return r.deleted === true || Number(r.deleted_on) > 0;
}

// GET: the user's records changed after modifiedAfter, oldest change first, PAGE at a time.
function list(store, q) {
	const after = Number(q.get('modifiedAfter') || 0);
	const all = [...store.values()]
		.filter(r => r.modified > after && (q.get('includeDeleted') === 'true' || !isDeleted(r)))
		.sort((a, b) => a.modified - b.modified);
	return {records: all.slice(0, PAGE), hasMore: all.length > PAGE};
}

// POST (id null) or PUT (id given): the form field "json" replaces the record with its key.
function save(store, type, id, body) {
	let r;
	try {
		r = JSON.parse(body.get('json') || '');
	} catch (e) {
		return error(400, 'Field json is not valid JSON');
	}
	if (r === null || typeof r !== 'object' || Array.isArray(r)) {
		return error(400, 'Field json must be an object');
	}
	if (!keyOf(type, r) || (type === 'if_object_label' && !(r.object_uuid && r.object_type && r.label_type))) {
		return error(400, type === 'circuit_log' ? 'uuid is required' : 'object_uuid, object_type and label_type are required');
	}
	let old = store.get(keyOf(type, r));
	if (id !== null) {
		const byId = [...store.values()].find(x => x.id === id);
		if (!byId) {
			return error(404, 'No ' + type + ' with id ' + id);
		}
		store.delete(keyOf(type, byId));
		old = byId;
	}
	r.type = type;
	r.id = old ? old.id : 'r' + (nextRecordId++);
	r.modified = now();
	if (type === 'circuit_log') {
		r.deleted = isDeleted(r);
	}
	store.set(keyOf(type, r), r);
	return r;
}

function shorten(q) {
	const url = q.get('shorten');
	if (!url) {
		return error(400, 'shorten is required');
	}
	const code = crypto.createHash('sha1').update(url).digest('base64url').slice(0, 8);
	shortUrls.set(code, url);
	return {short: 'http://127.0.0.1:' + port + '/s/' + code};
}

function api(req, parts, q, body) {
	const [name, a, b] = parts;
	if (name === 'token' && (req.method === 'GET' || req.method === 'POST')) {
		return token(req.method === 'POST' ? body : q);
	}
	if (name === 'utils' && req.method === 'GET') {
		return shorten(q);
	}
	const type = name === 'checkins' ? 'circuit_log'
		: (name === 'data' && (a === 'if_object_labels' || a === 'if_object_label')) ? 'if_object_label' : null;
	if (type === null) {
		return error(404, 'Unknown endpoint');
	}
	const userId = userOf(req);
	if (userId === undefined) {
		return error(401, 'Not logged in');
	}
	const store = storeOf(userId, type);
	const id = type === 'circuit_log' ? a : b;
	const plural = type === 'circuit_log' || a === 'if_object_labels';
	if (req.method === 'GET' && id === undefined && plural) {
		const page = list(store, q);
		return type === 'circuit_log' ? {checkins: page.records, hasMore: page.hasMore} : {data: page.records, hasMore: page.hasMore};
	}
	let r = null;
	if (req.method === 'POST' && id === undefined && plural) {
		r = save(store, type, null, body);
	} else if (req.method === 'PUT' && id !== undefined && (type === 'circuit_log' || a === 'if_object_label')) {
		r = save(store, type, id, body);
	}
	if (r !== null) {
		return r.error ? r : type === 'circuit_log' ? {checkin: r} : {data: [r]};
	}
	return error(405, req.method + ' not allowed here');
}

function media(res, pathname) {
	let rel;
	try {
		rel = decodeURIComponent(pathname);
	} catch (e) {
		rel = pathname;
	}
	let file = path.join(mediaRoot, path.normalize(rel));
	if (!file.startsWith(mediaRoot + path.sep)) {
		res.writeHead(404).end();
		return;
	}
	// URLEncoder writes a space as "+"; the host's file has the space.
	if (!fs.existsSync(file)) {
		file = file.replace(/\+/g, ' ');
	}
	fs.stat(file, (err, st) => {
		if (err || !st.isFile()) {
			res.writeHead(404, {'Content-Type': 'text/plain'}).end('Not found');
			return;
		}
		const types = {'.mp4': 'video/mp4', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.png': 'image/png', '.mp3': 'audio/mpeg'};
		res.writeHead(200, {'Content-Type': types[path.extname(file).toLowerCase()] || 'application/octet-stream', 'Content-Length': st.size});
		fs.createReadStream(file).pipe(res);
	});
}

const server = http.createServer((req, res) => {
	const url = new URL(req.url, 'http://127.0.0.1');
	let chunks = [];
	req.on('data', c => chunks.push(c));
	req.on('end', () => {
		const parts = url.pathname.split('/').filter(s => s.length > 0).map(decodeURIComponent);
		if (parts[0] === 'v2') {
			const body = new URLSearchParams(Buffer.concat(chunks).toString('utf8'));
			const answer = api(req, parts.slice(1), url.searchParams, body);
			console.log(req.method, url.pathname, answer.error ? answer.error.errorDetail : 'ok');
			res.writeHead(200, {'Content-Type': 'application/json'});
			res.end(JSON.stringify(answer));
		} else if (parts[0] === 's' && parts.length === 2 && shortUrls.has(parts[1])) {
			res.writeHead(302, {Location: shortUrls.get(parts[1])}).end();
		} else if (req.method === 'GET' || req.method === 'HEAD') {
			media(res, url.pathname);
		} else {
			res.writeHead(404).end();
		}
	});
});

server.listen(port, '127.0.0.1', () => console.log('Server stand-in listening on http://127.0.0.1:' + port));
