package com.google.ads;

/**
 * Stand-in for the ad service's request: it holds the options the app sets and sends nothing.
 */
public class AdRequest {

    public enum Gender {
        MALE, FEMALE
    }

    private boolean testing;
    private Gender gender;

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }
}
