/*
 * Builds Parse queries without running them: one over non-canceled OMSession records, and two over
 * users (a free-text people search and a profile-filter search). Each method puts together several
 * narrow sub-queries and joins them with ParseQuery.or, so a record matches when any one branch
 * matches. Constraints added to an or query afterwards apply to all of its branches. Every method
 * reads ParseUser.getCurrentUser(), and the user methods also dereference its preferences object,
 * location and values in Constants.localDatabase, so a user must be logged in with those fields
 * loaded before calling them.
 */
package com.pelvinix.onemind.helpers.data;

import android.util.Log;

import com.pelvinix.onemind.helpers.dates.DateTimeHelper;
import com.pelvinix.onemind.helpers.location.LocationHelper;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public class QueryManager {

    private final static String TAG = QueryManager.class.getName();

    private static String[] objectIdsToIgnore = new String[]
            {"zn1cJw5RmK", "MZ3F5s5rWH", "4tUM6bpeEK", "MESd3Bdm2t", "u8jYufFobe", "eAqyj56BBV", "rQtFFegF1H", "5XtwbpbYRH", "VfVWhs3fmg", "T9nqAuSZ3W", "e6BdrOFmgU", "WoK6EULlRn", "8gTAo7WghU", "lW8UNx9yRz", "WehbpUkGdt", "tkS3FjH9tH", "A6HIW14QGF"};

    /**
     * Builds the combined query for sessions that are not canceled.
     * When the flag is set, a query for the non-canceled sessions created by the current user
     * is added to the combined query.
     *
     * @param excludeMe flag that adds the query for the current user's own sessions.
     */
    public static ParseQuery<ParseObject> getAllRelevantUserSessions(boolean excludeMe) {

        final ParseQuery<ParseObject> query = ParseQuery.getQuery("OMSession");
        query.whereNotEqualTo("canceled", true);
        // The capacity of 8 is only an initial size; this list ends up holding one or two queries.
        final ArrayList<ParseQuery<ParseObject>> queries = new ArrayList<>(8);
        queries.add(query);

        if (excludeMe) {
            final ParseQuery<ParseObject> excludeQuery = ParseQuery.getQuery("OMSession");
            excludeQuery.whereNotEqualTo("canceled", true);
            excludeQuery.whereEqualTo("session_creator", ParseUser.getCurrentUser());
            queries.add(excludeQuery);
        }

        // Both branches query OMSession, so they can be combined into one or query.
        return ParseQuery.or(queries);
    }

    /**
     * Splits the search text at its first space into two terms and uppercases the first letter of
     * each. It ORs substring matches of each term, in capitalised and lower-case form, across
     * name, tag, description, interest and city fields, and leaves out users whose blocked flag is
     * true. The current user is then excluded, and the results are boxed around the user's
     * location when the radius is limited. Example: "anna smith" gives the terms "Anna"/"anna" and
     * "Smith"/"smith".
     */
    public static ParseQuery getUserQueryBySearchQuery(String searchQuery, int radius) {

        String firstName = "";
        String lastName = "";

        String firstNameToLower = "";
        String lastNameToLower = "";

        // A null or empty search leaves both terms empty, so no branches are built and the plain
        // user query below is used.
        if (searchQuery != null && searchQuery.length() > 0) {
            // Only the first space splits the text, so "a b c" gives firstName "A" and lastName "B
            // c".
            if (searchQuery.contains(" ") && searchQuery.length() > 1) {
                try {
                    firstName = searchQuery.substring(0, searchQuery.indexOf(" "));
                    firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);

                    firstNameToLower = firstName.toLowerCase();

                    lastName = searchQuery.substring(searchQuery.indexOf(" ") + 1);
                    lastName = lastName.substring(0, 1).toUpperCase() + lastName.substring(1);

                    lastNameToLower = lastName.toLowerCase();

                } catch (Exception e) {
                    // Reached when a term is empty. For "bob " (trailing space), firstName "Bob"
                    // is already set and lastName is "", so only first-term branches are built.
                    // With a leading space, firstName is "" and no branches are built at all.
                    e.printStackTrace();
                    firstNameToLower = firstName.toLowerCase();
                }
            } else {
                // A single word only has its first letter uppercased and keeps the rest as typed:
                // "aNNA" becomes "ANNA" and lower-cases to "anna".
                firstName = searchQuery.substring(0, 1).toUpperCase() + searchQuery.substring(1);
                firstNameToLower = firstName.toLowerCase();
            }
        }

        final ArrayList<ParseQuery<ParseUser>> queries = new ArrayList<>(8);

        // whereContains is a case-sensitive substring match, which is why each field is queried
        // with both the capitalised and the lower-case term.
        if(firstName.length() > 0) {

            ParseQuery<ParseUser> queryFirstName = ParseUser.getQuery();
            queryFirstName.whereContains("first_name", firstName);
            // The blocked filter is repeated in every branch because each OR branch carries only
            // its own constraints.
            queryFirstName.whereNotEqualTo("blocked", true);
            queries.add(queryFirstName);

            ParseQuery<ParseUser> queryFirstNameToLower = ParseUser.getQuery();
            queryFirstNameToLower.whereContains("first_name", firstNameToLower);
            queryFirstNameToLower.whereNotEqualTo("blocked", true);
            queries.add(queryFirstNameToLower);

            ParseQuery<ParseUser> queryLastName = ParseUser.getQuery();
            queryLastName.whereContains("last_name", firstName);
            queryLastName.whereNotEqualTo("blocked", true);
            queries.add(queryLastName);

            ParseQuery<ParseUser> queryLastNameToLower = ParseUser.getQuery();
            queryLastNameToLower.whereContains("last_name", firstNameToLower);
            queryLastNameToLower.whereNotEqualTo("blocked", true);
            queries.add(queryLastNameToLower);

            ParseQuery<ParseUser> queryUserTagsFirstName = ParseUser.getQuery();
            queryUserTagsFirstName.whereContains("tags", firstName);
            queryUserTagsFirstName.whereNotEqualTo("blocked", true);
            queries.add(queryUserTagsFirstName);

            ParseQuery<ParseUser> queryUserTagsFirstNameToLower = ParseUser.getQuery();
            queryUserTagsFirstNameToLower.whereContains("tags", firstNameToLower);
            queryUserTagsFirstNameToLower.whereNotEqualTo("blocked", true);
            queries.add(queryUserTagsFirstNameToLower);

            ParseQuery<ParseUser> queryUserDescFirstName = ParseUser.getQuery();
            queryUserDescFirstName.whereContains("description", firstName);
            queryUserDescFirstName.whereNotEqualTo("blocked", true);
            queries.add(queryUserDescFirstName);

            ParseQuery<ParseUser> queryUserDescFirstNameToLower = ParseUser.getQuery();
            queryUserDescFirstNameToLower.whereContains("description", firstNameToLower);
            queryUserDescFirstNameToLower.whereNotEqualTo("blocked", true);
            queries.add(queryUserDescFirstNameToLower);

            ParseQuery<ParseUser> queryUserInterestsFirstName = ParseUser.getQuery();
            queryUserInterestsFirstName.whereContains("interests", firstName);
            queryUserInterestsFirstName.whereNotEqualTo("blocked", true);
            queries.add(queryUserInterestsFirstName);

            ParseQuery<ParseUser> queryUserInterestsFirstNameToLower = ParseUser.getQuery();
            queryUserInterestsFirstNameToLower.whereContains("interests", firstNameToLower);
            queryUserInterestsFirstNameToLower.whereNotEqualTo("blocked", true);
            queries.add(queryUserInterestsFirstNameToLower);

            ParseQuery<ParseUser> queryLocationInCityFirstName = ParseUser.getQuery();
            queryLocationInCityFirstName.whereContains("city", firstName);
            queryLocationInCityFirstName.whereNotEqualTo("blocked", true);
            queries.add(queryLocationInCityFirstName);

            ParseQuery<ParseUser> queryLocationInCityFirstNameToLower = ParseUser.getQuery();
            queryLocationInCityFirstNameToLower.whereContains("city", firstNameToLower);
            queryLocationInCityFirstNameToLower.whereNotEqualTo("blocked", true);
            queries.add(queryLocationInCityFirstNameToLower);
        }

        // The second term is matched against names, description and city. The description and
        // interests branches below reuse the first term, so with two terms the OR holds 24
        // branches (12 per block), and tags are matched only by the first term.
        if(lastName.length() > 0) {

            ParseQuery<ParseUser> queryFirstNameByLastName = ParseUser.getQuery();
            queryFirstNameByLastName.whereContains("first_name", lastName);
            queryFirstNameByLastName.whereNotEqualTo("blocked", true);
            queries.add(queryFirstNameByLastName);

            ParseQuery<ParseUser> queryFirstNameByLastNameToLower = ParseUser.getQuery();
            queryFirstNameByLastNameToLower.whereContains("first_name", lastNameToLower);
            queryFirstNameByLastNameToLower.whereNotEqualTo("blocked", true);
            queries.add(queryFirstNameByLastNameToLower);

            ParseQuery<ParseUser> queryLastNameByLastName = ParseUser.getQuery();
            queryLastNameByLastName.whereContains("last_name", lastName);
            queryLastNameByLastName.whereNotEqualTo("blocked", true);
            queries.add(queryLastNameByLastName);

            ParseQuery<ParseUser> queryLastNameByLastNameToLower = ParseUser.getQuery();
            queryLastNameByLastNameToLower.whereContains("last_name", lastNameToLower);
            queryLastNameByLastNameToLower.whereNotEqualTo("blocked", true);
            queries.add(queryLastNameByLastNameToLower);

            ParseQuery<ParseUser> queryUserDescFirstName = ParseUser.getQuery();
            queryUserDescFirstName.whereContains("description", firstName);
            queryUserDescFirstName.whereNotEqualTo("blocked", true);
            queries.add(queryUserDescFirstName);

            ParseQuery<ParseUser> queryUserDescFirstNameToLower = ParseUser.getQuery();
            queryUserDescFirstNameToLower.whereContains("description", firstNameToLower);
            queryUserDescFirstNameToLower.whereNotEqualTo("blocked", true);
            queries.add(queryUserDescFirstNameToLower);

            ParseQuery<ParseUser> queryUserDescByLastName = ParseUser.getQuery();
            queryUserDescByLastName.whereContains("description", lastName);
            queryUserDescByLastName.whereNotEqualTo("blocked", true);
            queries.add(queryUserDescByLastName);

            ParseQuery<ParseUser> queryUserDescByLastNameToLower = ParseUser.getQuery();
            queryUserDescByLastNameToLower.whereContains("description", lastNameToLower);
            queryUserDescByLastNameToLower.whereNotEqualTo("blocked", true);
            queries.add(queryUserDescByLastNameToLower);

            ParseQuery<ParseUser> queryUserInterestsFirstName = ParseUser.getQuery();
            queryUserInterestsFirstName.whereContains("interests", firstName);
            queryUserInterestsFirstName.whereNotEqualTo("blocked", true);
            queries.add(queryUserInterestsFirstName);

            ParseQuery<ParseUser> queryUserInterestsFirstNameToLower = ParseUser.getQuery();
            queryUserInterestsFirstNameToLower.whereContains("interests", firstNameToLower);
            queryUserInterestsFirstNameToLower.whereNotEqualTo("blocked", true);
            queries.add(queryUserInterestsFirstNameToLower);

            ParseQuery<ParseUser> queryLocationInCityLastName = ParseUser.getQuery();
            queryLocationInCityLastName.whereContains("city", lastName);
            queryLocationInCityLastName.whereNotEqualTo("blocked", true);
            queries.add(queryLocationInCityLastName);

            ParseQuery<ParseUser> queryLocationInCityLastNameToLower = ParseUser.getQuery();
            queryLocationInCityLastNameToLower.whereContains("city", lastNameToLower);
            queryLocationInCityLastNameToLower.whereNotEqualTo("blocked", true);
            queries.add(queryLocationInCityLastNameToLower);
        }

        final ParseQuery<ParseUser> userQuery;

        // With no search term the list is empty, and an unconstrained user query takes the place
        // of the or query.
        if (!queries.isEmpty()) {
            Log.d(TAG, "Multi User Query");
            userQuery = ParseQuery.or(queries);
        } else {
            Log.d(TAG, "Regular User Query");
            userQuery = ParseUser.getQuery();
        }

        // This is set on the combined query, so it excludes the current user from every branch.
        // getCurrentUser() must not be null here.
        userQuery.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());

        // A radius at or above Constants.unlimitedRadius skips the location box completely.
        if (radius < Constants.unlimitedRadius) {
            Log.d(TAG, "With Radius");

            // The radius is passed unchanged only when in_miles exists and is false. If in_miles
            // is true or missing, it is divided by 1.6, so 80 becomes 50.0. The two returned
            // points are passed in the southwest, northeast order that whereWithinGeoBox expects.
            if (ParseUser.getCurrentUser().getParseObject("preferences").containsKey("in_miles") && !ParseUser.getCurrentUser().getParseObject("preferences").getBoolean("in_miles")) {
                ParseGeoPoint[] geoPoints = LocationHelper.createGeoBoxFromLocationAndRadius(ParseUser.getCurrentUser().getParseGeoPoint("location"), radius);
                userQuery.whereWithinGeoBox("location", geoPoints[0], geoPoints[1]);
            } else {
                ParseGeoPoint[] geoPoints = LocationHelper.createGeoBoxFromLocationAndRadius(ParseUser.getCurrentUser().getParseGeoPoint("location"), radius / 1.6);
                userQuery.whereWithinGeoBox("location", geoPoints[0], geoPoints[1]);
            }
        }

        return userQuery;
    }

    /**
     * Applies the stored filter settings to two caller-supplied user queries, changing both in
     * place, and ORs them. queryUsers must pass the age, gender, qualification, partner and
     * interest filters. queryEmptyUsers instead matches profiles with no birth_date and no gender,
     * under the same remaining filters. fetchAllIfNeeded is a blocking network call, so this must
     * not run on the main thread.
     */
    public static ParseQuery filterUsersQuery(ParseQuery<ParseUser> queryUsers, ParseQuery<ParseUser> queryEmptyUsers) {

        final ArrayList<ParseQuery<ParseUser>> queries = new ArrayList<>(2);

        // Without a stored location neither query gets a box, so distance is not filtered.
        if (ParseUser.getCurrentUser().getParseGeoPoint("location") != null) {
            if (ParseUser.getCurrentUser().getParseObject("preferences").containsKey("in_miles") && !ParseUser.getCurrentUser().getParseObject("preferences").getBoolean("in_miles")) {
                // The box size comes from the stored user_radius_max, with the same in_miles rule
                // as the search: it is used as is when in_miles is false and divided by 1.6
                // otherwise. Both queries get the same box.
                ParseGeoPoint[] geoPoints = LocationHelper.createGeoBoxFromLocationAndRadius(ParseUser.getCurrentUser().getParseGeoPoint("location"), Constants.localDatabase.getInt("user_radius_max"));
                queryUsers.whereWithinGeoBox("location", geoPoints[0], geoPoints[1]);
                queryEmptyUsers.whereWithinGeoBox("location", geoPoints[0], geoPoints[1]);
            } else {
                ParseGeoPoint[] geoPoints = LocationHelper.createGeoBoxFromLocationAndRadius(ParseUser.getCurrentUser().getParseGeoPoint("location"), Constants.localDatabase.getInt("user_radius_max") / 1.6);
                queryUsers.whereWithinGeoBox("location", geoPoints[0], geoPoints[1]);
                queryEmptyUsers.whereWithinGeoBox("location", geoPoints[0], geoPoints[1]);
            }
        }

        // Keeps users whose birth_date is on or after the date getDateFromAge returns for age_max.
        // Only this bound is applied; no minimum age is set here.
        queryUsers.whereGreaterThanOrEqualTo("birth_date", DateTimeHelper.getDateFromAge(Constants.localDatabase.getInt("age_max")));

        Log.d(TAG, "Max Age - " + Constants.localDatabase.getInt("age_max"));
        // The logs recompute the same date and do not affect the query.
        Log.d(TAG, "Was Born After - " + DateTimeHelper.getStringFromDate(DateTimeHelper.getDateFromAge(Constants.localDatabase.getInt("age_max")), null));

        final ArrayList<Integer> genders = Constants.localDatabase.getListInt("user_gender");

        for (int index = 0; index < genders.size(); ++index) {
            Log.d(TAG, "Gender Index - " + genders.get(index));
        }

        // An empty stored gender list makes this branch match no users.
        queryUsers.whereContainedIn("gender", genders);

        final ArrayList<Integer> qualifications = Constants.localDatabase.getListInt("user_qualifications");

        for (int index = 0; index < qualifications.size(); ++index) {
            // Logs each value plus one. The query below uses the stored values unshifted.
            Log.d(TAG, "Qualification Index - " + (qualifications.get(index) + 1));
        }

        // The stored qualification values are used unshifted, unlike the log above.
        queryUsers.whereContainedIn("qualifications", qualifications);

        // Only a true setting adds a constraint, so the comparison is always with true. A false
        // setting leaves looking_for_partners unfiltered.
        if (Constants.localDatabase.getBoolean("user_looking_partners")) {
            queryUsers.whereEqualTo("looking_for_partners", Constants.localDatabase.getBoolean("user_looking_partners"));
        }

        // Skipped when the current user has no interests list.
        if (Constants.localDatabase.getBoolean("same_interests_partners") && ParseUser.getCurrentUser().getList("interests") != null) {

            try {
                Log.d(TAG, "According to User Interests");
                // Copies the user's interests into a list, fetches any that lack data, and matches
                // users holding any of those interests. On ParseException the trace is printed and
                // this branch goes on without the interest filter.
                final ArrayList<ParseObject> userInterests = new ArrayList<>(ParseUser.getCurrentUser().getList("interests"));
                ParseObject.fetchAllIfNeeded(userInterests);
                queryUsers.whereContainedIn("interests", userInterests);
            } catch (com.parse.ParseException e) {
                e.printStackTrace();
            }
        }

        queries.add(queryUsers);

        // Profiles missing birth_date and gender cannot meet the age and gender filters, so this
        // branch checks that those fields are absent instead. It repeats the qualification,
        // partner and interest filters because OR branches share no constraints.
        queryEmptyUsers.whereDoesNotExist("birth_date");
        queryEmptyUsers.whereDoesNotExist("gender");
        queryEmptyUsers.whereContainedIn("qualifications", qualifications);

        if (Constants.localDatabase.getBoolean("user_looking_partners")) {
            queryEmptyUsers.whereEqualTo("looking_for_partners", Constants.localDatabase.getBoolean("user_looking_partners"));
        }

        // Fetches the interests again for this branch, with the same fallback on failure.
        if (Constants.localDatabase.getBoolean("same_interests_partners") && ParseUser.getCurrentUser().getList("interests") != null) {

            try {
                Log.d(TAG, "According to User Interests");

                final ArrayList<ParseObject> userInterests = new ArrayList<>(ParseUser.getCurrentUser().getList("interests"));
                ParseObject.fetchAllIfNeeded(userInterests);
                queryEmptyUsers.whereContainedIn("interests", userInterests);
            } catch (com.parse.ParseException e) {
                e.printStackTrace();
            }
        }

        queries.add(queryEmptyUsers);

        // A user is returned when they satisfy either the full-profile branch or the empty-profile
        // branch.
        return ParseQuery.or(queries);
    }
}
