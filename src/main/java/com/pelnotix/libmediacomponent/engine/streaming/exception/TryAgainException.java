/*
 * Checked exception that the audio and video loops catch and ignore before fetching the next
 * frame.
 */
package com.pelnotix.libmediacomponent.engine.streaming.exception;

public class TryAgainException extends Exception
{

    public TryAgainException()
    {

    }

}
