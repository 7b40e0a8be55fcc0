/*
 * Package-private holder for a single message_id string value.
 */
package com.dormetix.arkarcy.echat.Model;

class Result {

    public String message_id;
}
