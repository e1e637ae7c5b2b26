// Cloud Code of the stand-in backend, written from the app's callers (ParseCloud.callFunctionInBackground).
// Reads run with the caller's session (so ACLs and protected fields apply); admin writes use the master key.
const MASTER = { useMasterKey: true };
const asCaller = (req) => (req.user ? { sessionToken: req.user.getSessionToken() } : {});
const pointer = (className, id) => Parse.Object.extend(className).createWithoutData(id);

// The admin level is data on _User (`admin_level`, a number); only the master key may set it.
Parse.Cloud.beforeSave(Parse.User, (req) => {
  if (!req.master && req.object.get('admin_level') !== req.original?.get('admin_level')) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'admin_level is set by the master key only');
  }
});

async function adminLevel(req) {
  if (!req.user) return 0;
  const user = await new Parse.Query(Parse.User).get(req.user.id, MASTER);
  return Number(user.get('admin_level')) || 0;
}

function requireUser(req) {
  if (!req.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'a logged-in user is required');
  return req.user;
}

async function requireAdmin(req) {
  if (await adminLevel(req) <= 0) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'admins only');
}

Parse.Cloud.define('adminLevel', adminLevel);

Parse.Cloud.define('getUpcomingSessions', (req) => {
  const q = new Parse.Query('OMSession');
  q.greaterThanOrEqualTo('date', new Date());
  q.include(['thought', 'thought.suggestor']);
  q.ascending('date');
  q.limit(1000);
  return q.find(asCaller(req));
});

Parse.Cloud.define('getUnApprovedThoughts', async (req) => {
  await requireAdmin(req);
  const q = new Parse.Query('Thought');
  q.notEqualTo('approved', true);
  q.include('suggestor');
  q.descending('createdAt');
  q.limit(1000);
  return q.find(asCaller(req));
});

// Sessions of attenderId that have not ended yet (date + thought.duration minutes), soonest first.
// Sessions that started more than a day ago are not looked at.
Parse.Cloud.define('getAttendedUpcomingNextSession', async (req) => {
  const attenderId = req.params.attenderId || req.user?.id;
  if (!attenderId) return []; // a guest not saved yet attends nothing
  const q = new Parse.Query('OMSession');
  q.equalTo('attenders', pointer('_User', attenderId));
  q.greaterThanOrEqualTo('date', new Date(Date.now() - 24 * 3600 * 1000));
  q.include('thought');
  q.ascending('date');
  q.limit(1000);
  const sessions = await q.find(asCaller(req));
  const now = Date.now();
  return sessions.filter((s) => s.get('date').getTime() + (Number(s.get('thought')?.get('duration')) || 0) * 60000 > now);
});

async function changeAttendance(req, add) {
  const user = requireUser(req);
  const session = await new Parse.Query('OMSession').get(req.params.sessionObjectId, asCaller(req));
  const attenders = session.relation('attenders');
  if (add) attenders.add(user); else attenders.remove(user);
  return session.save(null, MASTER);
}
Parse.Cloud.define('joinSession', (req) => changeAttendance(req, true));
Parse.Cloud.define('leaveSession', (req) => changeAttendance(req, false));

// Approves the session's thought; returns all sessions of that thought.
Parse.Cloud.define('approveSession', async (req) => {
  await requireAdmin(req);
  const session = await new Parse.Query('OMSession').include('thought').get(req.params.sessionObjectId, MASTER);
  const thought = session.get('thought');
  thought.set('approved', true);
  await thought.save(null, MASTER);
  return new Parse.Query('OMSession').equalTo('thought', thought).include('thought').ascending('date').find(MASTER);
});

Parse.Cloud.define('approveThought', async (req) => {
  await requireAdmin(req);
  const thought = await new Parse.Query('Thought').get(req.params.thoughtObjectId, MASTER);
  thought.set('approved', true);
  return thought.save(null, MASTER);
});

// Saves an unapproved Thought of the caller and its OMSession at the next full hour; returns the session.
Parse.Cloud.define('suggestThought', async (req) => {
  const user = requireUser(req);
  const { title, description, duration, image } = req.params;
  if (!title || !description) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'title and description are required');
  const prefs = user.get('preferences') ? await user.get('preferences').fetch(MASTER).catch(() => null) : null;
  const language = (prefs && prefs.get('language')) || 'en';
  const thought = new Parse.Object('Thought', {
    title, description, duration: Number(duration) || 5, suggestor: user, approved: false,
    original_locale: language === 'iw' ? 'he' : language.substring(0, 2),
  });
  if (image) thought.set('thought_image_url', image);
  await thought.save(null, MASTER);
  const date = new Date();
  date.setMinutes(60, 0, 0);
  return new Parse.Object('OMSession', { date, thought }).save(null, MASTER);
});

Parse.Cloud.define('getSessionMessages', (req) => {
  const q = new Parse.Query('Message');
  q.equalTo('session', pointer('OMSession', req.params.sessionId));
  q.include('user');
  q.ascending('createdAt');
  q.limit(1000);
  return q.find(asCaller(req));
});

Parse.Cloud.define('addMessage', (req) => {
  const user = requireUser(req);
  if (req.params.user && req.params.user !== user.id) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'user is not the caller');
  const message = new Parse.Object('Message', { session: pointer('OMSession', req.params.sessionId), text: req.params.text, user });
  return message.save(null, asCaller(req));
});

Parse.Cloud.define('saveUserLocation', (req) => {
  const user = requireUser(req);
  user.set('location', new Parse.GeoPoint(Number(req.params.lat), Number(req.params.long)));
  return user.save(null, asCaller(req));
});

// Three parallel lists, in the languages' `order`.
Parse.Cloud.define('getLocalesLanguages', async (req) => {
  const languages = await new Parse.Query('Language').ascending('order').limit(1000).find(asCaller(req));
  return {
    names: languages.map((l) => l.get('name')),
    flags: languages.map((l) => l.get('flag')),
    locales: languages.map((l) => l.get('locale')),
  };
});

// Run by index.js once the server is up: fills Language when it is empty. Flags are emoji.
const LANGUAGES = [
  ['English', '🇬🇧', 'en'], ['עברית', '🇮🇱', 'he'], ['العربية', '🇸🇦', 'ar'],
  ['Español', '🇪🇸', 'es'], ['Français', '🇫🇷', 'fr'], ['Русский', '🇷🇺', 'ru'],
];
module.exports.seedLanguages = async () => {
  if (await new Parse.Query('Language').first(MASTER)) return; // not count(): Postgres gives an estimate
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  await Parse.Object.saveAll(LANGUAGES.map(([name, flag, locale], order) =>
    new Parse.Object('Language', { name, flag, locale, order, ACL: acl })), MASTER);
};
