package com.solrator.toolkit.credentials;

/**
 * What the single-login interface (JNIELI.login) hands over: for a profile (EPF), its path,
 * or its content when it roams, with the wrapped key that opens it (pass key, its parameters and
 * the user key); for a token, the token PIN and the profile name of the token. Made by the native
 * library.
 */
final class ELIInformation {

    private final boolean profileEPF;
    private final boolean roaming;
    private final boolean online;
    private final String profilePath;
    private final String profileName;
    private final byte[] profile;
    private final byte[] passKey;
    private final byte[] passKeyParams;
    private final byte[] userKey;
    private final byte[] password;

    /**
     * The native library calls this constructor, so the order and types of its parameters must
     * stay as they are.
     */
    ELIInformation(boolean profileEPF, boolean roaming, boolean online, String profilePath,
            String profileName, byte[] profile, byte[] passKey, byte[] passKeyParams, byte[] userKey,
            byte[] password) {
        // The arrays are stored as given, not copied, so they are shared with the native caller.
        this.profileEPF = profileEPF;
        this.roaming = roaming;
        this.online = online;
        this.profilePath = profilePath;
        this.profileName = profileName;
        this.profile = profile;
        this.passKey = passKey;
        this.passKeyParams = passKeyParams;
        this.userKey = userKey;
        this.password = password;
    }

    /** Whether the Digital Identity is a profile (else it is on a token). */
    boolean isProfileEPF() { return profileEPF; }

    /** Whether the profile roams (its content is given, not its path). */
    boolean isRoaming() { return roaming; }

    /** Whether the single-login client is online (the toolkit then connects to the directory and CA too). */
    boolean isOnline() { return online; }

    /**
     * For a profile that does not roam.
     */
    String getProfilePath() { return profilePath; }

    /** For a token: the path of the token's profile (Entrust Path/Entrust User.tkn). */
    String getProfileName() { return profileName; }

    /**
     * For a roaming profile: its content, given in place of a path.
     */
    byte[] getProfile() { return profile; }

    byte[] getPassKey() { return passKey; }

    byte[] getPassKeyParams() { return passKeyParams; }

    byte[] getUserKey() { return userKey; }

    /** For a token: its PIN. */
    byte[] getPassword() { return password; }
}
