// Stand-in for the app's hosted Parse backend: parse-server on this machine's PostgreSQL,
// listening on 127.0.0.1:1337/parse. It serves the seed's images under /img and, on an empty
// database, loads seed.json and the config parameters that the app reads.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const PostgresStorageAdapter = require('parse-server/lib/Adapters/Storage/Postgres/PostgresStorageAdapter').default;

// Counts rows exactly, as the hosted service did: on Postgres parse-server estimates a count
// without a where clause from the table statistics, which are 0 on a new database.
const estimatedCount = PostgresStorageAdapter.prototype.count;
PostgresStorageAdapter.prototype.count = function (className, schema, query, readPreference) {
  return estimatedCount.call(this, className, schema, query, readPreference, false);
};

const serverURL = 'http://127.0.0.1:1337/parse';
const config = {
  appId: 'zipzapdeals',
  clientKey: 'zipzapdeals-client',
  masterKey: 'zipzapdeals-master',
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/zipzapdeals',
  serverURL,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  allowClientClassCreation: true,
  directAccess: false,
};

async function seed() {
  const master = { useMasterKey: true };
  const current = await Parse.Config.get(master);
  if (current.get('UpdateAfterDate') === undefined) {
    await Parse.Config.save(require('./seed.json').config);
  }
  if (await new Parse.Query('IcubeswireCampaigns').first(master)) return;
  const data = require('./seed.json');
  const campaigns = {};
  for (const row of data.IcubeswireCampaigns) {
    campaigns[row.Campaign] = await new Parse.Object('IcubeswireCampaigns', row).save(null, master);
  }
  for (const className of ['Icubeswirecoupons', 'Colleges', 'Categories', 'College_AU_Merchants', 'CollegeDeals', 'ProductDeals']) {
    for (const row of data[className]) {
      const object = new Parse.Object(className, row);
      if (row.Campaign && className !== 'ProductDeals') object.set('CampaignPointer', campaigns[row.Campaign]);
      await object.save(null, master);
    }
  }
}

(async () => {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  app.use('/img', express.static(path.join(__dirname, 'img')));
  app.use('/parse', server.app);
  app.listen(1337, '127.0.0.1', async () => {
    await seed();
    console.log('parse-server ready on ' + serverURL);
  });
})();
