/*
 * Holds a notification's title, message, type and action URL, set once in the constructor and read
 * through protected getters; TokenState keeps these by id until takeNotification removes them.
 */
package at.privatra.sdk.token;

class NotificationInfo {

    private String title;
    private String message;
    private BCNotificationType type;
    private String actionUrl;

    protected NotificationInfo(String title, String message, BCNotificationType type, String actionUrl) {

        this.title = title;
        this.message = message;
        this.type = type;
        this.actionUrl = actionUrl;

    }

    protected String getActionUrl() { return this.actionUrl; }
    protected String getMessage() { return this.message; }
    protected BCNotificationType getType() { return this.type; }
    protected String getTitle() { return this.title; }
    
}
