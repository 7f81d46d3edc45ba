package com.ralvador.app.pairing.newest.order.v160;

/**
 * Told when a tab fragment has created and bound its views, so data can be pushed into them.
 */
public interface CreateCompleteListener {
    void onCreateComplete();
}
