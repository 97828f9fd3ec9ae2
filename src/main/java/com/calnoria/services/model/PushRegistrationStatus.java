package com.calnoria.services.model;

/**
 * A placeholder class for push registration status.
 */
public class PushRegistrationStatus {
}
