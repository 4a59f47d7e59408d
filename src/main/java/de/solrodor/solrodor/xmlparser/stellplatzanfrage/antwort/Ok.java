package de.solrodor.solrodor.xmlparser.stellplatzanfrage.antwort;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps a root element whose whole text content becomes the message.
 */
@Root
public class Ok {

    @Text
    private String message;

    public String getMessage() {
        return message;
    }

}
