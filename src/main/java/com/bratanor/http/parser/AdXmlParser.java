package com.bratanor.http.parser;

import com.bratanor.objects.AdInfos;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Parsing VAST xml
 */
public class AdXmlParser {
    private BasicInfoParser basicInfoParser;
    private MediaFileInfoParser mediaFileInfoParser;
    private TrackingInfoParser trackingInfoParser;
    private ExtensionInfoParser extensionInfoParser;
    private Element rootElement;

    /**
     * Parses the whole VAST document in the constructor. Any parse failure is only logged, and
     * rootElement then stays null.
     */
    public AdXmlParser(String xmlObject) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // external entities of the received xml are not resolved
            try {
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // the platform parser does not support these features
            }
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // getBytes() uses the platform default charset, so the XML's own encoding declaration
            // applies only if the bytes match it.
            InputStream stream = new ByteArrayInputStream(xmlObject.getBytes());
            // A document with no root or malformed markup throws here, so rootElement is never
            // assigned and the later steps see null.
            Document document = documentBuilder.parse(stream);
            rootElement = document.getDocumentElement();
            stream.close();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //parsing basic info
        basicInfoParser = new BasicInfoParser(rootElement);

        //if root of the xml is found try to parse rest of the info
        if (!basicInfoParser.mAdId.equals("-1") && rootElement != null) {
            try {
                //parsing MediaFile xml node
                mediaFileInfoParser = new MediaFileInfoParser(rootElement.getElementsByTagName("MediaFiles"));
                //parsing TrackingEvents xml node
                trackingInfoParser = new TrackingInfoParser(rootElement.getElementsByTagName("TrackingEvents"), basicInfoParser.mAdDuration);
                //parsing Extensions xml node
                extensionInfoParser = new ExtensionInfoParser(rootElement.getElementsByTagName("Extensions"), basicInfoParser, trackingInfoParser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Creating AdInfos object to reach all of the data
     *
     * @return AdInfos object
     */
    public AdInfos createAdInfos() {
        // Any of the parsers may be null here. AdInfos handles null parsers through its getters.
        return new AdInfos(basicInfoParser, trackingInfoParser, mediaFileInfoParser, extensionInfoParser);
    }
}
