/*
 * Adds nothing to UtopiaActivity and behaves exactly as that activity does.
 */
package com.eldelia.UtopiaGL.GooglePlayExpansion;

import com.eldelia.UtopiaGL.UtopiaActivity;

public class GooglePlayExpansionActivity extends UtopiaActivity
{
}
