// Cloud code of the backend stand-in.
const crypto = require('crypto');

// Answers the coupon code of a college deal for one device: the same offer and device always get
// the same code. An offer id that is not a CollegeDeals object fails with "Object not found".
Parse.Cloud.define('generateCoupon', async (request) => {
  const { deviceId, offerId } = request.params;
  await new Parse.Query('CollegeDeals').get(offerId, { useMasterKey: true });
  return 'ZZD' + crypto.createHash('sha256').update(offerId + ':' + deviceId).digest('hex').slice(0, 6).toUpperCase();
});
