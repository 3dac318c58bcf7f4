package com.bribelia.trust.lovelab.api.model;

/**
 * The globals object of the /auth response. No field is read, so Gson keeps it empty.
 */
public class Globals {
}
