/*
 * Abstract type combining BaseComponent with the Component interface, adding no members.
 */
package app.base;

import app.component.BaseComponent;
import app.component.Component;

public abstract class BaseHolder extends BaseComponent implements Component
{

}
