package net.lorralia.colorfil.util.http;

/**
 * Form POST for services that take their API key as a form field, which the request adds itself.
 */
public class SignedFormPostRequest extends FormPostRequest {
}
