/*
 * Empty type used for AuthResult's versions field; it declares no fields.
 */
package com.bribelia.trust.lovelab.api.model;

public class ApiVersions {
}
