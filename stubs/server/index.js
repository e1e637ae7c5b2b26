// Stand-in backend for the app: the open-source Parse Server (npm) on the local PostgreSQL cluster
// that start.sh runs, with Cloud Code in cloud/main.js. Listens on 127.0.0.1 only.
const fs = require('fs');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const mailFile = process.env.MAIL_FILE || path.join(__dirname, 'mails.jsonl');
const serverURL = 'http://127.0.0.1:1337/parse';

// Mail "delivery": each mail is appended to mailFile as one JSON line.
const emailAdapter = {
  sendMail: async (mail) => fs.appendFileSync(mailFile, JSON.stringify({ date: new Date(), ...mail }) + '\n'),
};

ParseServer.startApp({
  appId: 'onemind',
  clientKey: 'onemind-client-key',
  masterKey: 'onemind-master-key',
  appName: 'OneMind',
  databaseURI: 'postgres://postgres@127.0.0.1:5433/onemind',
  cloud: path.join(__dirname, 'cloud/main.js'),
  serverURL,
  publicServerURL: serverURL,
  mountPath: '/parse',
  port: 1337,
  host: '127.0.0.1',
  liveQuery: { classNames: ['OMSession', 'Thought', 'Message'] },
  startLiveQueryServer: true,
  allowClientClassCreation: true,
  enableAnonymousUsers: true,
  enforcePrivateUsers: false,
  verifyServerUrl: false,
  emailAdapter,
  // Uploaded files (ParseFile) on disk; the default GridFS adapter needs MongoDB. Path: .data/files.
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: '../.data/files' }),
  serverCloseComplete: () => process.exit(0),
}).then(() => require('./cloud/main.js').seedLanguages())
  .then(() => console.log('onemind backend ready on ' + serverURL))
  .catch((e) => { console.error(e); process.exit(1); });
