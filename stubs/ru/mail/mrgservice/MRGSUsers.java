/* Stand-in for the vendor SDK's users (the SDK is not served): keeps the registered users locally. */
package ru.mail.mrgservice;

public class MRGSUsers {
    private static final MRGSUsers sInstance = new MRGSUsers();

    private final MRGSList users = new MRGSList();
    private String currentUserId;

    public static MRGSUsers instance() {
        return sInstance;
    }

    /** Each user as a map with "userId" (String) and "slot" (Integer). */
    public MRGSList getAllUsers() {
        MRGSList copy = new MRGSList();
        copy.addAll(users);
        return copy;
    }

    public void registerNewUser(String userId, int slot) {
        MRGSMap user = new MRGSMap();
        user.put("userId", userId);
        user.put("slot", slot);
        users.add(user);
    }

    public void removeUser(String userId) {
        for (Object user : getAllUsers()) {
            if (userId.equals(((MRGSMap) user).get("userId"))) {
                users.remove(user);
            }
        }
        if (userId.equals(currentUserId)) {
            currentUserId = null;
        }
    }

    public void authorizationUserWithId(String userId) {
        currentUserId = userId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }
}
