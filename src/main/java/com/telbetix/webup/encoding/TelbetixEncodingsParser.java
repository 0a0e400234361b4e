/*
 * Builds a TelbetixEncodings from an XML stream using the StAX event API. parse configures the
 * reader, then readTelbetixEncodings walks the top-level events: it takes the default attribute
 * from the encodings element and hands each encoding element to readTelbetixEncoding, which reads
 * child elements until the matching closing tag. All methods share one reader and rely on the
 * difference between peek and nextEvent. Each method leaves the reader just past what it consumed,
 * so the caller must not advance again.
 */
package com.telbetix.webup.encoding;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class TelbetixEncodingsParser {
    public static TelbetixEncodings parse(InputStream inputStream) throws XMLStreamException, FactoryConfigurationError {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // With external entities turned off, entity references to outside resources are neither
        // fetched nor expanded while the stream is read.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLEventReader reader = factory.createXMLEventReader(inputStream);
        return readTelbetixEncodings(reader);
    }

    public static TelbetixEncodings readTelbetixEncodings(XMLEventReader reader) throws XMLStreamException {
        TelbetixEncodings telbetixEncodings = new TelbetixEncodings();
        Map<String, TelbetixEncoding> encodings = new HashMap<>();
        // Stops at the closing encodings tag or at the end of input, whichever comes first; all
        // other events are consumed and ignored.
        while (true) {
            XMLEvent event = reader.peek();
            if (isEncodingsStartElement(event)) {
                StartElement element = event.asStartElement();
                Attribute typeAttribute = element.getAttributeByName(new QName("default"));
                if (typeAttribute != null) {
                    telbetixEncodings.setDefaultEncoding(typeAttribute.getValue());
                }
            }
            if (isEncodingStartElement(event)) {
                TelbetixEncoding telbetixEncoding = readTelbetixEncoding(reader);
                // A repeated name replaces the earlier entry, and an encoding without a lang
                // attribute is stored under a null key.
                encodings.put(telbetixEncoding.getName(), telbetixEncoding);
                if (reader.hasNext()) {
                    // Skips nextEvent because readTelbetixEncoding has already consumed the
                    // closing encoding tag. Advancing here would swallow the following event,
                    // which may be the next encoding's start tag.
                    continue;
                }
            }
            if (isEncodingsEndElement(event)) {
                break;
            }
            if (!reader.hasNext()) {
                break;
            }
            event = reader.nextEvent();
        }
        telbetixEncodings.setEncodings(encodings);
        return telbetixEncodings;
    }

    /**
     * Must start with the reader at the encoding start tag, where readTelbetixEncodings leaves it,
     * so the lang attribute is read on the first pass.
     */
    public static TelbetixEncoding readTelbetixEncoding(XMLEventReader reader) throws XMLStreamException {
        boolean read = true;

        TelbetixEncoding telbetixEncoding = new TelbetixEncoding();
        while (true) {
            XMLEvent event = reader.peek();
            if (null == event) {
                break;
            }
            if (event.isStartElement()) {
                StartElement element = event.asStartElement();
                String localPart = element.getName().getLocalPart();
                if (localPart.equals("encoding")) {
                    Attribute typeAttribute = element.getAttributeByName(new QName("lang"));
                    if (typeAttribute != null) {
                        telbetixEncoding.setName(typeAttribute.getValue());
                    }
                }
                // For <xmlenc>UTF-8</xmlenc>, readContent consumes the start tag and returns the
                // text without consuming it. The nextEvent below then consumes the text, and the
                // next pass consumes the end tag as an ordinary end element.
                if (localPart.equals("xmlenc")) {
                    telbetixEncoding.setEnc(readContent(reader));
                } else if (localPart.equals("ccsid")) {
                    telbetixEncoding.setCcsid(readContent(reader));
                } else if (localPart.equals("cpwin")) {
                    telbetixEncoding.setCpwin(readContent(reader));
                } else if (localPart.equals("cpxml")) {
                    telbetixEncoding.setCpxml(readContent(reader));
                } else if (localPart.equals("charset")) {
                    telbetixEncoding.setCharset(readContent(reader));
                } else if (localPart.equals("lira")) {
                    telbetixEncoding.setLira(readContent(reader));
                } else if (localPart.equals("paragraph")) {
                    telbetixEncoding.setParagraph(readContent(reader));
                } else if (localPart.equals("dollar")) {
                    telbetixEncoding.setDollar(readContent(reader));
                }
            } else if (event.isEndElement()) {

                EndElement element = (EndElement) event;
                if (element.getName().getLocalPart().equals("encoding")) {
                    // The end tag of a child element such as ccsid does not stop the loop; only
                    // the encoding end tag does.
                    read = false;
                }
            }
            if (!reader.hasNext()) {
                break;
            }
            // the closing encoding element is consumed before leaving
            event = reader.nextEvent();
            if (!read) {
                break;
            }
        }
        return telbetixEncoding;
    }

    /**
     * Skips events until it reaches text, then returns that text without consuming it. Only the
     * data of that single characters event is returned.
     */
    private static String readContent(XMLEventReader reader) throws XMLStreamException {
        while (!reader.peek().isCharacters()) {
            reader.nextEvent();
        }

        return reader.peek().asCharacters().getData();
    }

    private static boolean isEncodingStartElement(XMLEvent event) {
        return event.isStartElement() && "encoding".equals(event.asStartElement().getName().getLocalPart());
    }

    private static boolean isEncodingsStartElement(XMLEvent event) {
        return event.isStartElement() && "encodings".equals(event.asStartElement().getName().getLocalPart());
    }

    private static boolean isEncodingsEndElement(XMLEvent event) {
        return event.isEndElement() && "encodings".equals(event.asEndElement().getName().getLocalPart());
    }

}
