// Stand-in for the proxy the installer host hands to custom code of a GUI panel.
package com.zerog.ia.api.pub;

public interface CustomCodePanelProxy extends IAProxy, I18NAccess
{
}
