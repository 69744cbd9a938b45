// Stand-in for the installer host's signal that the console user asked to go back a step.
package com.zerog.ia.api.pub;

public class PreviousRequestException extends Exception
{
}
