/*
 * Empty class with no fields, methods or behaviour.
 */
package app.api.account;

public class PasswordPlaceholder {
}
