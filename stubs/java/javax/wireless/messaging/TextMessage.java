/*
 * Stand-in for the phone's WMA API (JSR 120), which no package registry serves:
 * only the members that the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    /**
     * JSR 120 TextMessage also has getPayloadText, which is missing here.
     */
    void setPayloadText(String data);
}
