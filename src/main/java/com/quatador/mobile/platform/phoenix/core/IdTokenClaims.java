/*
 * Decodes the payload section of a JWT ID token into a JSONObject and copies selected claims into
 * fields read through getters. Only the payload is used; the header and signature sections are
 * just counted. parse builds an instance and fills it in one pass, so a returned object is always
 * fully populated. The decoded object stays available in claims for values without a getter.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.util.Base64;

import androidx.annotation.VisibleForTesting;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Claims extracted from the payload of an ID token (JWT).
 */

class IdTokenClaims {

    private String issuer = null;
    private String subject = null;
    private String nonce = null;

    private String name = null;
    private String email = null;
    private String givenName = null;
    private String familyName = null;
    private String alias = null;
    private String brand = null;
    private String elsid = null;
    private String esid = null;
    private String profileImageUrl = null;
    private String iaf = null;
    private String yid = null;
    private String reg = null;
    private String dsHash = null;
    private String attestationNonce = null;
    private String nickname = null;

    private boolean verifyPhone;

    /**
     * The whole decoded payload, kept after parsing.
     */
    JSONObject claims;

    /**
     * Throws IllegalArgumentException for a null, empty, non-three-part or undecodable token.
     * Throws JSONException when the payload is not a JSON object or has no alias.
     */
    static IdTokenClaims parse(String idToken) throws IllegalArgumentException, JSONException {
        IdTokenClaims idTokenClaims = new IdTokenClaims();
        idTokenClaims.parseClaims(idToken);
        return idTokenClaims;
    }

    String getAlias() {
        return alias;
    }

    String getBrand() {
        return brand;
    }

    String getDsHash() {
        return dsHash;
    }

    String getEsid() {
        return esid;
    }

    String getElsid() {
        return elsid;
    }

    String getEmail() {
        return email;
    }

    String getFamilyName() {
        return familyName;
    }

    String getGivenName() {
        return givenName;
    }

    String getProfileImageUrl() {
        return profileImageUrl;
    }

    String getIaf() {
        return iaf;
    }

    String getIssuer() {
        return issuer;
    }

    String getName() {
        return name;
    }

    String getNickname() {
        return nickname;
    }

    String getNonce() {
        return nonce;
    }

    String getReg() {
        return reg;
    }

    String getSubject() {
        return subject;
    }

    String getYid() {
        return yid;
    }

    boolean isVerifyPhone() {
        return verifyPhone;
    }

    private void parseClaims(String token) throws JSONException, IllegalArgumentException {

        claims = decodeJwtPayload(token);

        // One-argument optString returns an empty string for an absent claim, while the
        // two-argument form with null keeps absence as null. So issuer, subject, names, email and
        // the like are never null after parsing, but nonce, elsid, esid and yid may be.
        issuer = claims.optString("iss");
        subject = claims.optString("sub");
        claims.optString("aud");
        claims.optLong("exp");
        claims.optLong("iat");
        nonce = claims.optString("nonce", null);
        claims.optString("at_hash", null);

        name = claims.optString("name");
        givenName = claims.optString("given_name");
        familyName = claims.optString("family_name");
        email = claims.optString("email");

        // getString makes alias mandatory: a missing alias throws JSONException and parse fails.
        alias = claims.getString("alias");
        brand = claims.optString("brand");
        elsid = claims.optString("elsid", null);
        esid = claims.optString("esid", null);
        yid = claims.optString("yid", null);

        // Only the image192 entry is used; without a profile_images object, profileImageUrl stays
        // null.
        JSONObject profileImages = claims.optJSONObject("profile_images");
        if (profileImages != null) {
            profileImageUrl = profileImages.optString("image192");
        }

        reg = claims.optString("reg");
        dsHash = claims.optString("ds_hash");
        attestationNonce = claims.optString("attestation_nonce");
        // False when verify_phone is absent.
        verifyPhone = claims.optBoolean("verify_phone");

        nickname = claims.optString("nickname");
        iaf = claims.optString("urn:x-vz:oidc:claim:iaf");
    }

    @VisibleForTesting
    JSONObject decodeJwtPayload(String token) throws IllegalArgumentException, JSONException {

        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("Null or empty argument");
        }

        // A JWT Token should be header.payload.signature
        String[] sections = token.split("\\.");
        if (sections.length != 3) {
            throw new IllegalArgumentException("Invalid data format, not a JWT header.payload.signature string");
        }

        // base64 decode the payload (2nd section)
        byte[] decodedBytes = Base64.decode(sections[1], Base64.URL_SAFE);

        String decoded = new String(decodedBytes, StandardCharsets.UTF_8);

        return new JSONObject(decoded);
    }

    String getAttestationNonce() {
        return attestationNonce;
    }
}
