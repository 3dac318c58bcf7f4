package com.bribelia.trust.lovelab.instagram.br.com.dina.oauth.instagram;

/**
 * Instagram OAuth helper. TrustLevelDialog only declares a field of this type; Instagram sign-in
 * goes through utilities.CloudRailOAuth.
 */
public class InstagramApp {
}
