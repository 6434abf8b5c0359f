/*
 * Static helpers that read deal and coupon rows from Parse classes and turn each row into an app
 * model. The list methods (stores, universities, categories, merchants) set a cache policy, query
 * only when a cached result exists or the device is online, and return null when neither holds.
 * The paged loaders and the searches compare skip against count() first, shrink the limit to what
 * remains, convert each row, and for coupons and college deals drop rows whose title is null,
 * empty or "none". The single-record getters fetch by object id, and the coupon and product-deal
 * getters also bump a counter that is saved in the background.
 */
package com.weltalia.zipzapdeals.data;

import android.content.Context;
import android.util.Log;

import com.weltalia.zipzapdeals.data.model.Categories;
import com.weltalia.zipzapdeals.data.model.College;
import com.weltalia.zipzapdeals.data.model.CollegeDeals;
import com.weltalia.zipzapdeals.data.model.College_AU_Merchants;
import com.weltalia.zipzapdeals.data.model.IcubeswireCampaigns;
import com.weltalia.zipzapdeals.data.model.Icubeswirecoupons;
import com.weltalia.zipzapdeals.data.model.ProductDeals;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class getCouponData {
    /**
     * Twenty-four hours in milliseconds (86,400,000). It is passed to setMaxCacheAge by the
     * queries that call it, so cached results older than a day are not reused.
     */
    static long age = TimeUnit.HOURS.toMillis(24);

    /**
     * Returns the campaign name of every campaign row, in the order the query returns them, with
     * duplicates kept. onlyNet true forces NETWORK_ONLY, otherwise the cache is tried first. The
     * result is null when there is no cached result and no network. On a ParseException it is the
     * empty list, because find() throws before anything is added.
     */
    public static List<String> getStores( boolean onlyNet, Context ct){
        List<String> Stores = new ArrayList<>();
        try {
            ParseQuery<ParseObject> innerQuery = ParseQuery.getQuery(IcubeswireCampaigns.classname);

            if(onlyNet){
                innerQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
            }
            else {
                innerQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            }
            innerQuery.setMaxCacheAge(age);

            // Null tells the caller that nothing could be loaded at all, which is different from a
            // query that succeeded with zero rows and yields an empty list.
            if(innerQuery.hasCachedResult() || AppUtils.isNetworkAvailable(ct)) {
                List<ParseObject> message = innerQuery.find();
                for (ParseObject one : message) {
                    // The Campaign field must hold a string. Only ParseException is caught here,
                    // so a cast failure would reach the caller.
                    Stores.add((String) one.get(IcubeswireCampaigns.Campaign));
                }
            }
            else {
                Stores = null;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return Stores;
    }

    /**
     * Same flow as getStores, but it reads the Clg_Name of each College row. Names come back in
     * query order, and duplicates are not removed.
     */
    public static List<String> getUniversities( boolean onlyNet, Context ct){
        List<String> Stores = new ArrayList<>();
        try {
            ParseQuery<ParseObject> innerQuery = ParseQuery.getQuery(College.classname);

            if(onlyNet){
                innerQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
            }
            else {
                innerQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            }
            innerQuery.setMaxCacheAge(age);

            if(innerQuery.hasCachedResult() || AppUtils.isNetworkAvailable(ct)) {
                List<ParseObject> message = innerQuery.find();
                for (ParseObject one : message) {
                    Stores.add((String) one.get(College.Clg_Name));
                }
            }
            else {
                Stores = null;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return Stores;
    }
    /**
     * Category names, with duplicates dropped and first occurrences kept in query order. It
     * returns null when no cache and no network, and an empty list on a ParseException.
     */
    public static List<String> getCategories( boolean onlyNet, Context ct){
        List<String> listCategories = new ArrayList<>();
        try {
            ParseQuery<ParseObject> innerQuery = ParseQuery.getQuery(Categories.classname);

            if(onlyNet){
                innerQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
            }
            else {
                innerQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            }
            innerQuery.setMaxCacheAge(age);
            // The sort key is the field named by Icubeswirecoupons.Category, applied to the
            // Categories class.
            innerQuery.addAscendingOrder(Icubeswirecoupons.Category);

            if(innerQuery.hasCachedResult() || AppUtils.isNetworkAvailable(ct)) {
                List<ParseObject> message = innerQuery.find();
                for (ParseObject one : message) {
                    String OneString = (String) one.get(Categories.name);

                    // The linear contains() check removes repeats. For example, rows A, A, B give
                    // [A, B].
                    if(!listCategories.contains(OneString)){
                        listCategories.add(OneString);
                    }
                }
            }
            else {
                listCategories = null;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return listCategories;
    }

    /**
     * Merchants linked to one college, or to every college when clgName is null. They are sorted
     * by merchant name, and each name appears once. This query always uses CACHE_ELSE_NETWORK with
     * the one-day age, whatever onlyNet holds. The null and empty-list rules are the same as in
     * getStores.
     */
    public static List<String> getCollegeAU_Merchants( boolean onlyNet, Context ct, String clgName){
        List<String> listITEMS = new ArrayList<>();
        try {
            ParseQuery<ParseObject> innerQuery = ParseQuery.getQuery(College_AU_Merchants.classname);
            innerQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            innerQuery.setMaxCacheAge(age);
            innerQuery.addAscendingOrder(College_AU_Merchants.Merchant);

            if(clgName != null){
                innerQuery.whereEqualTo(College_AU_Merchants.Clg_Name, clgName);
            }

            // If neither a cached result nor the network is available, the method returns null and
            // no query runs.
            if(innerQuery.hasCachedResult() || AppUtils.isNetworkAvailable(ct)) {
                List<ParseObject> message = innerQuery.find();
                for (ParseObject one : message) {
                    String OneString = (String) one.get(College_AU_Merchants.Merchant);

                    // Because rows arrive sorted by merchant, repeats sit next to each other, and
                    // each merchant is still added only once.
                    if(!listITEMS.contains(OneString)){
                        listITEMS.add(OneString);
                    }
                }
            }
            else {
                listITEMS = null;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return listITEMS;
    }

    /**
     * Fetches one coupon by object id, with its campaign included so that the thumbnail can be
     * read without a second fetch. Any exception is printed, not thrown. If get() fails the result
     * is null. If the failure comes after the conversion, for example a coupon with no campaign,
     * the model is returned without url_pic.
     */
    public static Icubeswirecoupons GetOneCoupon(String ObjectID){
        Icubeswirecoupons OneCoupon = null;
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(Icubeswirecoupons.classname);
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            query.setMaxCacheAge(age);
            query.include(Icubeswirecoupons.CampaignPointer);
            ParseObject pCoupon = query.get(ObjectID);
            // The model is built before the increment, and it carries no count field anyway.
            OneCoupon = fromParseObjectToModel(pCoupon);
            // The view counter is raised on the fetched object and saved asynchronously. The
            // method does not wait, so a failed save is not seen here.
            pCoupon.increment(Icubeswirecoupons.Count);
            pCoupon.saveInBackground();

            OneCoupon.url_pic = pCoupon.getParseObject(Icubeswirecoupons.CampaignPointer).getString(IcubeswireCampaigns.thumbUrl);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return OneCoupon;
    }

    /**
     * Fetches one product deal by id and raises its Count in a background save, like GetOneCoupon.
     * The thumbnail comes from the row's own thumbUrl field through the converter, so no include
     * is needed. It returns null if the fetch or the conversion throws.
     */
    public static ProductDeals GetOneProductDeal(String ObjectID){
        ProductDeals OneCoupon = null;
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(ProductDeals.classname);
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            query.setMaxCacheAge(age);

            ParseObject pCoupon = query.get(ObjectID);
            OneCoupon = fromParseObjectToModel_ProductDeals(pCoupon);
            pCoupon.increment(ProductDeals.Count);
            pCoupon.saveInBackground();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return OneCoupon;
    }

    /**
     * Read-only fetch of one college deal by id, with no counter update. It returns null on any
     * exception.
     */
    public static CollegeDeals GetOneCollegeDeal(String ObjectID){
        CollegeDeals OneCoupon = null;
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(CollegeDeals.classname);
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            query.setMaxCacheAge(age);

            ParseObject pCoupon = query.get(ObjectID);
            OneCoupon = fromParseObjectToModel_CollegeDeals(pCoupon);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return OneCoupon;
    }

    /**
     * One page of coupons. Every non-null filter is combined with AND. WhoCalled 3 sorts newest
     * first by createdAt, 4 sorts by Count descending, and any other value adds no sort. Rows are
     * skipped when their title is null, empty or "none" in any letter case, so a page can hold
     * fewer than limit items. On an exception the coupons gathered so far are returned.
     */
    public static List<Icubeswirecoupons> ConvertToList_Coupons(boolean onlyNet, int WhoCalled, String byCampaign, String byCategory, String byUniversity, int skip, int limit)
    {
        ArrayList<Icubeswirecoupons> couponData = new ArrayList<>();

        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(Icubeswirecoupons.classname);

            if(onlyNet) {
                query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
            }
            else {
                query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            }
            query.setMaxCacheAge(age);
            query.setLimit(limit);
            query.include(Icubeswirecoupons.CampaignPointer);
            query.setSkip(skip);

            if(WhoCalled == 3) {
                query.addDescendingOrder(Icubeswirecoupons.createdAt);
            }
            if(WhoCalled == 4) {
                query.addDescendingOrder(Icubeswirecoupons.Count);
            }

            if(byCampaign != null){
                query.whereEqualTo(Icubeswirecoupons.Campaign, byCampaign);
            }

            if(byCategory != null){
                query.whereEqualTo(Icubeswirecoupons.Category, byCategory);
            }
            if(byUniversity != null){
                // The university filter uses the College.Clg_Name key, applied to the coupon
                // class.
                query.whereEqualTo(College.Clg_Name, byUniversity);
            }
            Log.e("SUM=", skip+" < "+query.count()+"?");
            // Paging guard. If count() reports 25, then skip 30 fetches nothing and returns an
            // empty list. Skip 20 with limit 10 passes, and because 30 > 25 the limit becomes 5.
            // Skip 25 passes too and sets the limit to 0.
            if(skip <= query.count())
            {
                if(skip+limit > query.count()) {
                    query.setLimit(query.count() - skip);
                }


                List<ParseObject> message = query.find();

                for (int i = 0; i < message.size(); i++) {
                    Icubeswirecoupons OneCoupon = fromParseObjectToModel(message.get(i));
                    // The null check must come first, because equalsIgnoreCase and isEmpty are
                    // called on the title.
                    if(OneCoupon.name_title != null) {
                        if (!OneCoupon.name_title.equalsIgnoreCase("none") && !OneCoupon.name_title.isEmpty()) {
                            ParseObject TheCampaign = message.get(i).getParseObject(Icubeswirecoupons.CampaignPointer);
                            // Relies on the include() of the campaign pointer above, so the
                            // thumbnail is read from fetched data. A row without a campaign is
                            // kept without a thumbnail.
                            if (TheCampaign != null)
                                OneCoupon.url_pic = TheCampaign.getString(IcubeswireCampaigns.thumbUrl);
                            couponData.add(OneCoupon);
                        }
                    }
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return  couponData;
    }
    /**
     * One page of product deals. It uses the same skip/count guard as ConvertToList_Coupons, but
     * it sets no max cache age, no sort order and no title filter, so every fetched row is
     * converted and returned. On an exception the deals gathered so far are returned.
     */
    public static List<ProductDeals> ConvertToList_ProductDeals(boolean onlyNet, int skip, int limit)
    {
        ArrayList<ProductDeals> couponData = new ArrayList<>();

        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(ProductDeals.classname);

            if(onlyNet) {
                query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
            }
            else {
                query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            }
            query.setLimit(limit);
            query.setSkip(skip);

            Log.e("SUM=", skip+" < "+query.count()+"?");
            // With a count of 12, skip 10 and limit 10, the limit is cut to 2. With skip 15, the
            // result is empty.
            if(skip <= query.count())
            {
                if(skip+limit > query.count()) {
                    query.setLimit(query.count() - skip);
                }

                List<ParseObject> message = query.find();

                for (int i = 0; i < message.size(); i++) {
                    ProductDeals OneCoupon = fromParseObjectToModel_ProductDeals(message.get(i));
                    couponData.add(OneCoupon);
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return  couponData;
    }
    /**
     * One page of college deals, highest Priority first. The optional merchant and college filters
     * are combined with AND. Rows with a null, empty or "none" title are dropped, so the page may
     * be short. This query has no max cache age set, and on an exception the deals gathered so far
     * are returned.
     */
    public static List<CollegeDeals> ConvertToList_CollegeDeals(boolean OnlyNet, String Merchant, int skip, int limit, String clgName)
    {
        ArrayList<CollegeDeals> couponData = new ArrayList<>();

        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(CollegeDeals.classname);

            if(OnlyNet) {
                query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
            }
            else {
                query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            }

            query.addDescendingOrder(CollegeDeals.Priority);
            query.setLimit(limit);
            query.setSkip(skip);
            if(Merchant != null){
                query.whereEqualTo(CollegeDeals.Merchant, Merchant);
            }
            if(clgName != null){
                query.whereEqualTo(CollegeDeals.College, clgName);
            }


            Log.e("Total Count", ""+query.count());
            Log.e("Skip & Limit", skip+" "+limit);
            Log.e("Spill Out? Then Return Empty", skip+" < "+query.count()+"?");
            // If the filtered total is 8, then skip 8 with limit 5 passes this check and sets the
            // limit to 8 - 8 = 0, while skip 9 returns an empty list.
            if(skip <= query.count())
            {
                Log.e("Last Call? Then Limit only what's left", (skip+limit)+" < "+query.count()+"?");
                if(skip+limit > query.count()) {
                    query.setLimit(query.count() - skip);
                }


                List<ParseObject> message = query.find();

                Log.e("Message Size? Query Count? ", message.size()+" = "+query.count()+"?");

                for (int i = 0; i < message.size(); i++) {
                    CollegeDeals OneCoupon = fromParseObjectToModel_CollegeDeals(message.get(i));
                    if(OneCoupon.name_title != null) {
                        if (!OneCoupon.name_title.equalsIgnoreCase("none") && !OneCoupon.name_title.isEmpty()) {
                            couponData.add(OneCoupon);
                        }
                    }
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return  couponData;
    }
    /**
     * Case-insensitive literal search for searchString in the title, merchant or description of
     * college deals, paged and filtered like ConvertToList_CollegeDeals. Unlike the list loaders,
     * any exception makes it return null instead of a partial list. A null searchString also ends
     * there, because Pattern.quote throws on null.
     */
    public static List<CollegeDeals> Search_CollegeDeals_AU(boolean OnlyNet, String Merchant, int skip, int limit, String searchString)
    {
        try {
            List<CollegeDeals> couponData = new ArrayList<>();

            // Check Whole Store
            ParseQuery<ParseObject> innerQuery = ParseQuery.getQuery(IcubeswireCampaigns.classname);
            if(OnlyNet) {
                innerQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
            }
            else {
                innerQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            }
            innerQuery.setMaxCacheAge(age);
            // The campaign rows found here are not read afterwards.
            innerQuery.find();

            ParseQuery<ParseObject> q1 = ParseQuery.getQuery(CollegeDeals.classname);
            ParseQuery<ParseObject> q2 = ParseQuery.getQuery(CollegeDeals.classname);
            ParseQuery<ParseObject> q3 = ParseQuery.getQuery(CollegeDeals.classname);

            // The search text is matched as literal text, in any letter case.
            q1.whereMatches(CollegeDeals.Title, Pattern.quote(searchString), "i");
            q2.whereMatches(CollegeDeals.Merchant, Pattern.quote(searchString), "i");
            q3.whereMatches(CollegeDeals.Description, Pattern.quote(searchString), "i");

            List<ParseQuery<ParseObject>> queries = new ArrayList<>();
            queries.add(q1);
            queries.add(q2);
            queries.add(q3);

            // A row matches when any of the three field queries matches it. Limit, skip and cache
            // policy are set on the combined query, not on q1 to q3.
            ParseQuery<ParseObject> query3 = ParseQuery.or(queries);

            query3.setLimit(limit);
            query3.setSkip(skip);

            if(OnlyNet) {
                query3.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
            }
            else {
                query3.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            }

            Log.e("Total Count", ""+query3.count());
            Log.e("Skip & Limit", skip+" "+limit);
            Log.e("Spill Out? Then Return Empty", skip+" < "+query3.count()+"?");
            // Skip is checked against the number of OR matches. With 40 matches, skip 35 and limit
            // 10, the limit drops to 5.
            if(skip <= query3.count())
            {
                Log.e("Last Call? Then Limit only what's left", (skip+limit)+" < "+query3.count()+"?");
                if(skip+limit > query3.count()) {
                    query3.setLimit(query3.count() - skip);
                }


                List<ParseObject> message = query3.find();

                Log.e("Message Size? Query Count? ", message.size()+" = "+query3.count()+"?");

                for (int i = 0; i < message.size(); i++) {
                    CollegeDeals OneCoupon = fromParseObjectToModel_CollegeDeals(message.get(i));
                    if(OneCoupon.name_title != null) {
                        if (!OneCoupon.name_title.equalsIgnoreCase("none") && !OneCoupon.name_title.isEmpty()) {
                            couponData.add(OneCoupon);
                        }
                    }
                }
            }
            return couponData;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Case-insensitive literal search for searchString in a coupon's title, campaign or
     * description. Matches are paged, rows with a null, empty or "none" title are dropped, and the
     * campaign thumbnail is filled from the included pointer. It returns null on any exception,
     * including a null searchString.
     */
    public static List<Icubeswirecoupons> Search_Coupons(boolean OnlyNet, String Merchant, int skip, int limit, String searchString)
    {
        try {
            List<Icubeswirecoupons> couponData = new ArrayList<>();

            ParseQuery<ParseObject> q1 = ParseQuery.getQuery(Icubeswirecoupons.classname);
            ParseQuery<ParseObject> q2 = ParseQuery.getQuery(Icubeswirecoupons.classname);
            ParseQuery<ParseObject> q3 = ParseQuery.getQuery(Icubeswirecoupons.classname);

            q1.whereMatches(Icubeswirecoupons.Title, Pattern.quote(searchString), "i");
            q2.whereMatches(Icubeswirecoupons.Campaign, Pattern.quote(searchString), "i");
            q3.whereMatches(Icubeswirecoupons.Description, Pattern.quote(searchString), "i");

            List<ParseQuery<ParseObject>> queries = new ArrayList<>();
            queries.add(q1);
            queries.add(q2);
            queries.add(q3);

            ParseQuery<ParseObject> query3 = ParseQuery.or(queries);

            query3.setLimit(limit);
            query3.setSkip(skip);
            // The campaign pointer is included so that url_pic can be read from fetched data
            // inside the loop.
            query3.include(Icubeswirecoupons.CampaignPointer);

            if(OnlyNet) {
                query3.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
            }
            else {
                query3.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            }

            Log.e("Total Count", ""+query3.count());
            Log.e("Skip & Limit", skip+" "+limit);
            Log.e("Spill Out? Then Return Empty", skip+" < "+query3.count()+"?");
            if(skip <= query3.count())
            {
                Log.e("Last Call? Then Limit only what's left", (skip+limit)+" < "+query3.count()+"?");
                if(skip+limit > query3.count()) {
                    // This is the same count-based clamp as the other loaders. For example, 7
                    // matches with skip 5 and limit 5 leaves a limit of 2.
                    query3.setLimit(query3.count() - skip);
                }


                List<ParseObject> message = query3.find();

                Log.e("Message Size? Query Count? ", message.size()+" = "+query3.count()+"?");

                for (int i = 0; i < message.size(); i++) {
                    Icubeswirecoupons OneCoupon = fromParseObjectToModel(message.get(i));
                    if(OneCoupon.name_title != null) {
                        if (!OneCoupon.name_title.equalsIgnoreCase("none") && !OneCoupon.name_title.isEmpty()) {
                            // A matching coupon without a campaign is kept without a thumbnail.
                            ParseObject OneStore = message.get(i).getParseObject(Icubeswirecoupons.CampaignPointer);
                            if (OneStore != null)
                                OneCoupon.url_pic = OneStore.getString(IcubeswireCampaigns.thumbUrl);
                            couponData.add(OneCoupon);
                        }
                    }
                }
            }
            return couponData;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Builds a campaign model from its Campaign and thumbUrl strings.
     */
    public static IcubeswireCampaigns fromParseObjectToModel_CouponStores(ParseObject pObject){
        IcubeswireCampaigns OneCoupon = new IcubeswireCampaigns();

        OneCoupon.name_campaign = pObject.getString(IcubeswireCampaigns.Campaign);
        OneCoupon.name_thumbUrl = pObject.getString(IcubeswireCampaigns.thumbUrl);

        return OneCoupon;
    }

    /**
     * Copies the coupon's string fields and object id into a new model, and getString gives null
     * for a missing field. url_pic is left unset here, and the callers that include the campaign
     * pointer fill it in. The expiry date stays a string, as stored.
     */
    public static Icubeswirecoupons fromParseObjectToModel(ParseObject pObject){
        Icubeswirecoupons OneCoupon = new Icubeswirecoupons();

        OneCoupon.name_campaign = pObject.getString(Icubeswirecoupons.Campaign);
        OneCoupon.name_desc = pObject.getString(Icubeswirecoupons.Description);
        OneCoupon.name_title = pObject.getString(Icubeswirecoupons.Title);
        OneCoupon.name_couponcode = pObject.getString(Icubeswirecoupons.couponCode);
        OneCoupon.name_landingpage = pObject.getString(Icubeswirecoupons.landingPage);
        OneCoupon.expirydate = pObject.getString(Icubeswirecoupons.expiryDate);
        OneCoupon.ParseObjectID = pObject.getObjectId();

        return OneCoupon;
    }
    public static ProductDeals fromParseObjectToModel_ProductDeals(ParseObject pObject){
        ProductDeals OneCoupon = new ProductDeals();

        OneCoupon.name_campaign = pObject.getString(ProductDeals.Campaign);
        OneCoupon.name_desc = pObject.getString(ProductDeals.Description);
        OneCoupon.name_title = pObject.getString(ProductDeals.Title);
        // The Number is turned into text by string concatenation. A stored 499 becomes "499",
        // 499.5 becomes "499.5", and a missing price, for which getNumber gives null, becomes the
        // text "null".
        OneCoupon.name_price = pObject.getNumber(ProductDeals.Price)+"";
        OneCoupon.name_landingpage = pObject.getString(ProductDeals.landingPage);
        OneCoupon.name_imgurl = pObject.getString(ProductDeals.imageURL);
        OneCoupon.name_campaign_img = pObject.getString(ProductDeals.thumbUrl);
        OneCoupon.ParseObjectID = pObject.getObjectId();

        return OneCoupon;
    }
    /**
     * Copies the college-deal fields into a new model. An isLink field that is missing reads as
     * false through getBoolean. The title checks done by the list and search methods depend on
     * name_title being set here.
     */
    public static CollegeDeals fromParseObjectToModel_CollegeDeals(ParseObject pObject){
        CollegeDeals OneCoupon = new CollegeDeals();

        OneCoupon.name_merchant = pObject.getString(CollegeDeals.Merchant);
        OneCoupon.name_desc = pObject.getString(CollegeDeals.Description);
        OneCoupon.name_title = pObject.getString(CollegeDeals.Title);
        OneCoupon.name_validtime = pObject.getString(CollegeDeals.ValidTime);
        OneCoupon.name_notes = pObject.getString(CollegeDeals.Notes);
        OneCoupon.ParseObjectID = pObject.getObjectId();
        OneCoupon.name_isLink = pObject.getBoolean(CollegeDeals.isLink);
        OneCoupon.name_link = pObject.getString(CollegeDeals.Link);
        OneCoupon.name_couponcode = pObject.getString(CollegeDeals.CouponCode);
        // Prints each converted title to standard output, so every row in a page produces one
        // line.
        System.out.println(">>"+OneCoupon.name_title);

        return OneCoupon;
    }
}
