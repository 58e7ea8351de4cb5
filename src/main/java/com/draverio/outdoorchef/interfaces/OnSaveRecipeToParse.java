/*
 * Callback handed the recipe ParseObject once saving it to Parse completes.
 */
package com.draverio.outdoorchef.interfaces;

import com.parse.ParseObject;

public interface OnSaveRecipeToParse {
    void onSaveRecipeToParseCompleted(ParseObject recipe);
}
