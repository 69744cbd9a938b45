// Stand-in for the proxy the installer host hands to custom code of a console step.
package com.zerog.ia.api.pub;

public interface CustomCodeConsoleProxy extends IAProxy, I18NAccess
{
}
