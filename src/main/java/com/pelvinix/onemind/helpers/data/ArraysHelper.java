/*
 * Provides list operations on Parse users and objects: lookups and removals that match entries by
 * objectId, in-place filters by distance and by a stored hour range, chunking, and conversion of
 * chat message rows into ChatMessageObject values. Removal loops run from the last index to the
 * first, so each remove leaves the indices still to visit unchanged. The distance filters change
 * and return the list they were given. Shared state lives in Constants: createStaticArrays fills
 * the color and background arrays, clearStaticArrays recycles and nulls them, and the hour filter
 * reads Constants.localDatabase. createMessageUsersColors stores a "color" on each user, which
 * parseMessageFromServer later reads to color that sender's messages.
 */
package com.pelvinix.onemind.helpers.data;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.dates.DateTimeHelper;
import com.pelvinix.onemind.helpers.location.LocationHelper;
import com.pelvinix.onemind.objects.ChatMessageObject;
import com.pelvinix.onemind.objects.SimpleDataObject;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

public class ArraysHelper {

    private static final String TAG =  ArraysHelper.class.getName();

    // Default 10
    public static int minimumArraySizeToChop = 10;

    /**
     * Each array is loaded only while its Constants field is null, so repeated calls keep the
     * first loaded values and do not obtain another TypedArray. Those fields stay null until this
     * runs, and again after clearStaticArrays.
     */
    public static void createStaticArrays(Context context) {

        if (Constants.colorsList == null) {
            Constants.colorsList = context.getResources().getIntArray(R.array.categories_color);
        }

        if (Constants.colorsList == null) {
            Constants.colorsList = context.getResources().getIntArray(R.array.categories_color);
        }

        if (Constants.defaultBackgrounds == null) {
            Constants.defaultBackgrounds = context.getResources().obtainTypedArray(R.array.default_backgrounds);
        }
    }

    /**
     * The TypedArray is recycled before its reference is dropped. Afterwards both fields are null,
     * so the next createStaticArrays call reloads them.
     */
    public static void clearStaticArrays() {
        if (Constants.defaultBackgrounds != null) {
            Constants.defaultBackgrounds.recycle();
        }
        Constants.colorsList = null;
        Constants.defaultBackgrounds = null;
    }

    /**
     * Appends the server users to the caller's list, which therefore keeps any duplicates. It then
     * returns a new list built through a LinkedHashSet, which keeps each first occurrence in its
     * original order. Duplicates here are judged by ParseUser's equals and hashCode, not by the
     * objectId comparison that indexOfUser uses. Example: [A, B] plus server [B, C] returns [A, B,
     * C], while the passed list becomes [A, B, B, C].
     */
    public static ArrayList<ParseUser> createMessageAttendersArray(List<ParseUser> usersFromServer, ArrayList<ParseUser> userObjectArray) {
        userObjectArray.addAll(usersFromServer);

        // Removing possible duplicates.
        LinkedHashSet<ParseUser> hashSet = new LinkedHashSet<>(userObjectArray);
        ArrayList<ParseUser> listWithoutDuplicates = new ArrayList<>(hashSet);
        listWithoutDuplicates.trimToSize();

        return listWithoutDuplicates;
    }

    /**
     * Gives the user at index i the i-th palette color while the palette lasts, then random
     * palette colors, and stores the color under "color" on the user. Example: with 3 colors and 5
     * users, users 0 to 2 get colors 0 to 2, and users 3 and 4 each get a random one of the three,
     * so later users may repeat a color. Null entries are skipped but still use up their index.
     * The palette must be non-empty whenever a non-null user exists, since Random.nextInt(0)
     * throws.
     */
    public static void createMessageUsersColors(int[] randomColors, ArrayList<ParseUser> userObjectArray) {
        // Add Random Colors To Array
        for (int i = 0; i < userObjectArray.size(); i++) {
            if (userObjectArray.get(i) != null) {
                if (i < randomColors.length) {
                    userObjectArray.get(i).put("color", randomColors[i]);
                } else {
                    int randomColor = new Random().nextInt(randomColors.length);
                    userObjectArray.get(i).put("color", randomColors[randomColor]);
                }
            }
        }
    }

    /**
     * Keeps only objects within radius of the current user's "location", removing the rest from
     * the given list in place and returning that same list. Without a current location, or with
     * Constants.unlimitedRadius, the list comes back untouched. An entry that is null or whose
     * location cannot be read keeps distance 0 and so stays. An entry exactly at radius also
     * stays, because only a greater distance removes it. If something outside the per-entry try
     * fails, such as there being no current user, the error is printed and the list is returned as
     * far as it was filtered.
     */
    public static List<ParseObject> filterArrayByDistance(List<ParseObject> objectsArray, int radius) {
        try {
            if (ParseUser.getCurrentUser().getParseGeoPoint("location") == null || radius == Constants.unlimitedRadius) {
                if (ParseUser.getCurrentUser().getParseGeoPoint("location") != null) {
                    Log.d(TAG, "No Radius Filter");
                } else {
                    Log.d(TAG, "Location is NULL");
                }
                return objectsArray;
            }

            double currentLatitude = ParseUser.getCurrentUser().getParseGeoPoint("location").getLatitude();
            double currentLongitude = ParseUser.getCurrentUser().getParseGeoPoint("location").getLongitude();

            // The last to first because of "remove" operation.
            for (int i = objectsArray.size() - 1; i >= 0; i--) {
                float distance = 0;
                if (objectsArray.get(i) != null) {
                    try {
                        double lat = objectsArray.get(i).getParseGeoPoint("location").getLatitude();
                        double lon = objectsArray.get(i).getParseGeoPoint("location").getLongitude();
                        distance = LocationHelper.getDistance(lat, lon, currentLatitude, currentLongitude);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (distance > radius) {
                   objectsArray.remove(i);
                }
            }
            Log.d(TAG, "Radius: " + radius);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objectsArray;
    }

    /**
     * Filters the same way as filterArrayByDistance but measures from the given geoPoint, and each
     * kept non-null user also gets its computed distance stored under "distance". A user whose
     * location cannot be read is kept with 0 stored. Example with radius 10: users at 4 and 12
     * leave the first, with "distance" 4, and remove the second.
     */
    public static List<ParseUser> filterUsersArrayByDistance(List<ParseUser> usersArray, ParseGeoPoint geoPoint, int radius) {
        try {
            if (geoPoint == null || radius == Constants.unlimitedRadius) {
                if (geoPoint != null) {
                    Log.d(TAG, "No Radius Filter");
                } else {
                    Log.d(TAG, "Location is NULL");
                }
                return usersArray;
            }

            double latitude = geoPoint.getLatitude();
            double longitude = geoPoint.getLongitude();

            // The last to first because of "remove" operation.
            for (int i = usersArray.size() - 1; i >= 0; i--) {
                float distance = 0;
                if (usersArray.get(i) != null) {
                    try {
                        double lat = usersArray.get(i).getParseGeoPoint("location").getLatitude();
                        double lon = usersArray.get(i).getParseGeoPoint("location").getLongitude();
                        distance = LocationHelper.getDistance(lat, lon, latitude, longitude);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (distance > radius) {
                    usersArray.remove(i);
                } else if (usersArray.get(i) != null) {
                    usersArray.get(i).put("distance", distance);
                }
            }
            Log.d(TAG, "Radius: " + radius);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usersArray;
    }

    public static ArrayList<Integer> integerArrayToArrayList(Integer[] integerArray) {
        ArrayList<Integer> arrayList = new ArrayList<>(integerArray.length);

        for (Integer value : integerArray) {
            arrayList.add(value);
        }

        return arrayList;
    }

    public static Integer[] integerArrayListToArray(ArrayList<Integer> integerArrayList) {
        Integer[] integerArray = new Integer[integerArrayList.size()];
        for (int i = 0; i < integerArrayList.size(); i++) {
            integerArray[i] = integerArrayList.get(i);
        }
        return integerArray;
    }

    /**
     * Splits the list into consecutive chunks of minimumListSize, with the last chunk holding the
     * remainder. Example: 25 items with size 10 give chunks of 10, 10 and 5. Each chunk is copied
     * into its own ArrayList, so it does not follow later changes to the input the way a subList
     * view would. An empty input gives an empty result. minimumListSize must be positive, because
     * with 0 the index never advances.
     */
    public static <T> List<List<T>> chopList(List<T> inputList, int minimumListSize) {
        List<List<T>> returnList = new ArrayList<List<T>>();
        int size = inputList.size();
        for (int i = 0; i < size; i += minimumListSize) {
            returnList.add(new ArrayList<>(inputList.subList(i, Math.min(size, i + minimumListSize))));
        }
        return returnList;
    }

    /**
     * Removes only the first entry whose objectId matches, so later entries with the same id stay.
     * A null list or user leaves everything unchanged.
     */
    public static void removeUser(List<ParseUser> usersList, ParseUser currentUser) {
        if (usersList == null) {
            return;
        }

        if (currentUser == null) {
            return;
        }
        int index = indexOfUser(usersList, currentUser);
        if (index >= 0) {
            usersList.remove(index);
        }
    }

    /**
     * Removes every entry whose objectId appears in usersToRemove. It walks backwards so
     * each removal does not shift the indices still to be visited.
     */
    public static void removeUsers(List<ParseUser> usersList, ArrayList<ParseUser> usersToRemove) {
        if (usersList == null) {
            return;
        }

        if (usersToRemove == null) {
            return;
        }
        for (int i = usersList.size() - 1; i >= 0; i--) {
            if (containsUser(usersToRemove, usersList.get(i))) {
                usersList.remove(i);
            }
        }
    }

    /**
     * This method is used for ParseUser object - compare by objectId.
     */
    public static boolean containsUser(List<ParseUser> usersList, ParseUser user) {
        if (usersList != null && user != null && indexOfUser(usersList, user) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method is used for ParseUser object - compare by objectId.
     */
    public static int indexOfUser(List<ParseUser> usersList, ParseUser user) {
        // Returns the index of the first entry with the same objectId, skipping null entries. user
        // must have an objectId, since equals is called on user.getObjectId().
        if (user == null || usersList == null) {
            return -1;
        }

        for (int i = 0; i < usersList.size(); i++) {
            if (usersList.get(i) != null) {
                if (user.getObjectId().equals(usersList.get(i).getObjectId())) {
                    return i;
                }
            }
        }

        return -1;
    }

    public static boolean containsSession(List<ParseObject> sessionsList, ParseObject session) {
        if (sessionsList == null) {
            return false;
        }

        if (indexOfSession(sessionsList, session) >= 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * This method is used for session object - "session" in an "attender" - compare by objectId.
     */
    public static int indexOfSession(List<ParseObject> sessionsList, ParseObject session) {
        // Each list element must be non-null and hold a non-null "session" pointer, because,
        // unlike indexOfUser, there is no null check inside the loop.
        if (session == null || sessionsList == null) {
            return -1;
        }

        for (int i = 0; i < sessionsList.size(); i++) {
            if (session.getObjectId().equals(sessionsList.get(i).getParseObject("session").getObjectId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * This method is used for ParseObject - compare by objectId.
     */
    public static boolean contains(List<ParseObject> objectsList, ParseObject parseObject) {
        if (objectsList == null) {
            return false;
        }

        if (indexOf(objectsList, parseObject) >= 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * This method is used for ParseObject - compare by objectId.
     */
    public static int indexOf(List<ParseObject> objectsList, ParseObject parseObject) {
        // Compares ids directly with no null check, so every element must be non-null, unlike in
        // indexOfUser.
        if (parseObject == null || objectsList == null) {
            return -1;
        }

        for (int i = 0; i < objectsList.size(); i++) {
            if (parseObject.getObjectId().equals(objectsList.get(i).getObjectId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * This method is used for ParseObject - compare by objectId.
     */
    public static void removeObject(List<ParseObject> objectsList, ParseObject parseObject) {
        if (objectsList == null) {
            return;
        }

        if (parseObject == null) {
            return;
        }
        int index = indexOf(objectsList, parseObject);
        if (index >= 0) {
            objectsList.remove(index);
        }
    }

    public static void removeObjects(List<ParseObject> objectsList, List<ParseObject> objectsToRemove) {
        if (objectsList == null) {
            return;
        }

        if (objectsToRemove == null) {
            return;
        }
        // Walks from the end so each removal leaves the indices still to visit in place. Every
        // entry whose id appears in objectsToRemove is removed, including repeats of the same id.
        for (int i = objectsList.size() - 1; i >= 0; i--) {
            if (contains(objectsToRemove, objectsList.get(i))) {
                objectsList.remove(i);
            }
        }
    }

    /**
     * @param objectId - ParseObject.getObjectId
     */
    public static boolean containsId(List<ParseObject> objectsList, String objectId) {
        if (objectsList == null) {
            return false;
        }

        if (indexOfId(objectsList, objectId) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public static int indexOfId(List<ParseObject> objectsList, String objectId) {
        if (objectId == null || objectsList == null) {
            return -1;
        }

        for (int i = 0; i < objectsList.size(); i++) {
            if (objectId.equals(objectsList.get(i).getObjectId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the positions of the selected entries, so a type is an index into this list.
     * Example: entries 0 and 2 selected give [0, 2]. Reordering the categories changes the types
     * produced.
     */
    public static ArrayList<Integer> getTypesFromCategories(ArrayList<SimpleDataObject> categories) {
        ArrayList<Integer> array = new ArrayList<Integer>();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).isSelected()) {
                array.add(i);
            }
        }
        return array;
    }

    public static void removeIrrelevantSessionsByTimeOrPrice(List<ParseObject> simpleSessionsArray) {
        // Filter Sessions By Selected Hours Range
        final boolean free = Constants.localDatabase.getBoolean("price_free");
        Log.d(TAG, "Price from Filter FREE - " + free);

        // The pass runs only when the stored hour range differs from 0 to 24 or the free flag is
        // set. The free flag only decides whether the pass runs.
        if (Constants.localDatabase.getInt("hours_min") != 0 || Constants.localDatabase.getInt("hours_max") != 24 || free) {
            // The last to first because of "remove" operation.
            for (int i = simpleSessionsArray.size() - 1; i >= 0; i--) {
                int hour = DateTimeHelper.getHourTimeFromDate(simpleSessionsArray.get(i).getDate("date"));
                // Both bounds are exclusive. With hours_min 8 and hours_max 20, sessions at hour 8
                // or 20 are removed and those from 9 to 19 are kept. With the default range and
                // free set, sessions at hour 0 are still removed, since 0 <= 0.
                if (hour <= Constants.localDatabase.getInt("hours_min") || hour >= Constants.localDatabase.getInt("hours_max")) {
                    Log.d(TAG, "Remove Session Because of Hour - " + DateTimeHelper.getStringFromTime(simpleSessionsArray.get(i).getDate("date"), null));
                    simpleSessionsArray.remove(i);
                }
            }
        }
    }

    /**
     * Get Chat Messages From Server And Convert Them To ChatMessageObject.
     */
    public static ArrayList<ChatMessageObject> getMessagesFromServer(Context context, List<ParseObject> mSessionMessagesList, ArrayList<ParseUser> mSessionUsersList) {
        // Converts messages in server order. A message without a "user" yields null from
        // parseMessageFromServer and is still added, so the result can hold null entries.
        ArrayList<ChatMessageObject> messages = new ArrayList<ChatMessageObject>();
        for (int i = 0; i < mSessionMessagesList.size(); i++) {
            messages.add(parseMessageFromServer(context, mSessionMessagesList.get(i), mSessionUsersList));
        }
        messages.trimToSize();
        return messages;
    }

    public static ChatMessageObject parseMessageFromServer(Context context, ParseObject messageObject, ArrayList<ParseUser> mSessionUsersList) {
        ChatMessageObject newMessage = new ChatMessageObject();
        newMessage.setMessageId(messageObject.getObjectId());
        newMessage.setMessageStatus(ChatMessageObject.Status.SENT);
        newMessage.setMessageText(messageObject.getString("text"));

        ParseUser messagesFromUser = messageObject.getParseUser("user");
        if (messagesFromUser == null) {
            return null;
        }

        // User type
        if (messagesFromUser != null && messagesFromUser.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
            // Chosen by comparing the sender's objectId with that of ParseUser.getCurrentUser(),
            // so a current user is needed here. Every other sender gets OTHER.
            newMessage.setUserType(ChatMessageObject.USER_TYPE.CURRNET);
        } else {
            newMessage.setUserType(ChatMessageObject.USER_TYPE.OTHER);
        }

        // Overwrites the SENT status set above, so every returned message is DELIVERED.
        newMessage.setMessageStatus(ChatMessageObject.Status.DELIVERED);
        // Starts from the dark background color and replaces it with the sender's "color", as
        // stored by createMessageUsersColors, when the sender is found by objectId in
        // mSessionUsersList. The first match wins.
        newMessage.setColor(ContextCompat.getColor(context, android.R.color.background_dark));
        for (ParseUser user : mSessionUsersList) {
            if (user != null && user.getObjectId().equals(messagesFromUser.getObjectId())) {
                // Get user color
                newMessage.setColor(user.getInt("color"));
                break;
            }
        }
        // Get user
        newMessage.setMessageSender(messagesFromUser);

        if (messageObject.getCreatedAt() != null){
            // Messages created today show only their time, and older ones a month-day-year date.
            // With no creation date, no time text is set.
            if (!DateUtils.isToday(messageObject.getCreatedAt().getTime())) {
                // Get date text of message
                newMessage.setMessageTimeText(DateTimeHelper.getStringAndFormatFromDate(messageObject.getCreatedAt(), null, DateTimeHelper.monthDayYearFormat));
            } else {
                // Get time text of message
                newMessage.setMessageTimeText(DateTimeHelper.getStringFromTime(messageObject.getCreatedAt(), null));
            }
        }

        // Static Map Image
        newMessage.setSessionStaticMapImageUrl(messageObject.getString("map_url"));
        // Session date
        newMessage.setSessionDate(messageObject.getDate("session_date"));
        // Location
        if (messageObject.containsKey("location") && messageObject.getParseGeoPoint("location") != null) {
            // Coordinates are set only when the row has a non-null "location". The map, session
            // date and address fields are passed on as read, without such a check.
            newMessage.setLocationCoords(messageObject.getParseGeoPoint("location").getLatitude(), messageObject.getParseGeoPoint("location").getLongitude());
        }
        // Address
        newMessage.setAddress(messageObject.getString("address"));

        return newMessage;
    }
}
