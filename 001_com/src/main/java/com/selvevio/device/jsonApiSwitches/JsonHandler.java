/*
 * Provides one shared Jackson ObjectMapper for switch JSON data. It parses JSON bytes stored on a
 * DeviceObject, picks out "_links.items" and "_meta" nodes, searches meta trees for a read-write
 * access mode, masks a top-level password, and merges one object tree into another in place. Parse
 * failures are logged and returned as null or as the unchanged input rather than thrown, so
 * callers must check results. Static helpers strip prefixes from API paths.
 */
package com.selvevio.device.jsonApiSwitches;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import java.io.IOException;

public class JsonHandler {
    private static java.util.logging.Logger loggerDevicePoll = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DevicePoll);
    /**
     * Created on the first getJsonHandler call and then reused.
     */
    private static JsonHandler jsonHandler = null;
    /**
     * A single mapper, built in the private constructor, serves every parse.
     */
    private com.fasterxml.jackson.databind.ObjectMapper jacksonObjMapper = null;


    private JsonHandler() {
        this.jacksonObjMapper = new com.fasterxml.jackson.databind.ObjectMapper();
    }

    public static JsonHandler getJsonHandler() {
        if(jsonHandler == null) {
            jsonHandler = new JsonHandler();
        }

        return jsonHandler;
    }


    /**
     * Returns null when the device holds no bytes for the given id or when parsing fails.
     */
    public com.fasterxml.jackson.databind.JsonNode getDeviceJsonNode(DeviceObject device, String api_json_id) {
        com.fasterxml.jackson.databind.JsonNode jsonNode = null;

        byte[] jsonNodeResourceData = device.getDeviceJsonByteArray(api_json_id);
        if(jsonNodeResourceData != null) {

            jsonNode = resourceToJson(jsonNodeResourceData);

        }
        return jsonNode;

    }

    public com.fasterxml.jackson.databind.JsonNode resourceToJson(byte[] resourceData) {
        com.fasterxml.jackson.databind.JsonNode jsonNode = null;

        try {

            // The bytes are decoded as UTF-8. Jackson's parse errors are IOExceptions, so
            // malformed JSON is logged as severe and yields null.
            jsonNode = jacksonObjMapper.readTree(new String(resourceData,java.nio.charset.Charset.forName("UTF-8")));

        } catch (IOException e)  {
            loggerDevicePoll.severe(e.getMessage());
            NmpLogManager.getLogManager().debugLog(e);
        }

        return jsonNode;

    }


    // get _links.items JsonNode from parent JsonNode
    public com.fasterxml.jackson.databind.JsonNode getLinkItemsJsonNode(com.fasterxml.jackson.databind.JsonNode parentJsonNode) {
        // Returns the array only when "_links" has an "items" field that is an array. For example,
        // {"_links":{"items":[...]}} gives the array, while {"_links":{"items":{}}} gives null.
        com.fasterxml.jackson.databind.JsonNode linkItemsJsonNodeNode = null;

        if(parentJsonNode != null && parentJsonNode.has("_links")) {
                com.fasterxml.jackson.databind.JsonNode _linksNode = parentJsonNode.get("_links");
            if(_linksNode != null && _linksNode.has("items") && _linksNode.get("items").isArray()) {
                    linkItemsJsonNodeNode = _linksNode.get("items");
                }
        }

          return linkItemsJsonNodeNode;
    }


    // get _meta JsonNode from parent JsonNode
    public com.fasterxml.jackson.databind.JsonNode getMetaJsonNode(com.fasterxml.jackson.databind.JsonNode parentJsonNode) {
        // Returns null for a null parent or one without "_meta".
        return (parentJsonNode != null && parentJsonNode.has("_meta")) ? parentJsonNode.get("_meta") : null ;
    }

    // get param JsonNode from parent metaJsonNode
    public com.fasterxml.jackson.databind.JsonNode getMetaJsonNode(com.fasterxml.jackson.databind.JsonNode metaJsonNode, String path) {

        // Path is a JSON Pointer such as "/port/speed". The result is null only when metaJsonNode
        // is null.
        com.fasterxml.jackson.databind.JsonNode pathMetaJsonNode = null;

        if(metaJsonNode!= null) {

            // For an absent path Jackson's at() returns a missing node rather than null.
            pathMetaJsonNode = metaJsonNode.at(path);

        } 


        if(pathMetaJsonNode == null || pathMetaJsonNode.toString().isEmpty() ) {

            // Unresolved paths are reported on standard error, not through the logger, and the
            // node is still returned.
            System.err.println("ParamMetaJsonNode: "+path+" : "+( (pathMetaJsonNode != null) ? pathMetaJsonNode.toString() : "no param meta" ));

        }


        return pathMetaJsonNode;

    }



    public boolean hasAnyReadWriteElement(com.fasterxml.jackson.databind.JsonNode metaJsonNode) {

        // True when any field named "accessmode" anywhere in the tree has the text "readwrite"; a
        // null tree gives false.
        boolean test = (metaJsonNode!= null) ? walker(null,metaJsonNode,"accessmode","readwrite") : false;

        return test;

    }

    /**
     * Depth-first search. Objects recurse into each field, passing the field name. Arrays recurse
     * into each element, labeled "array item". Value nodes are compared. An object whose "type" is
     * "action" is skipped along with its whole subtree. The first hit stops the remaining
     * iteration at every level.
     */
    private boolean walker(String nodename,com.fasterxml.jackson.databind.JsonNode node, String searchNodeName, String searchNodeValue) {

            boolean found = false;

            if (node.isObject()) {

                if(node.has("type") && node.get("type").asText().equals("action")) {
                    return false;
                }

                java.util.Iterator<java.util.Map.Entry<String,com.fasterxml.jackson.databind.JsonNode>> iterator = node.fields();
                java.util.ArrayList<java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode>> nodesList = com.google.common.collect.Lists.newArrayList(iterator);

                for (java.util.Iterator iterator2 = nodesList.iterator(); iterator2.hasNext(); ) {
                    java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> nodEntry = (java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode>) iterator2.next();

                    String name = nodEntry.getKey();
                    com.fasterxml.jackson.databind.JsonNode newNode = nodEntry.getValue();

                    found = walker(name,newNode,searchNodeName,searchNodeValue);

                    if(found) {
                        break;
                    }
                }

            } else if (node.isArray()) {

                java.util.Iterator<com.fasterxml.jackson.databind.JsonNode> arrayItemsIterator = node.elements();
                java.util.ArrayList<com.fasterxml.jackson.databind.JsonNode> arrayItemsList = com.google.common.collect.Lists.newArrayList(arrayItemsIterator);

                for (java.util.Iterator arrayNodesIterator = arrayItemsList.iterator(); arrayNodesIterator.hasNext(); ) {

                    com.fasterxml.jackson.databind.JsonNode arrayNode = (com.fasterxml.jackson.databind.JsonNode) arrayNodesIterator.next();
                    found = walker("array item",arrayNode,searchNodeName,searchNodeValue);


                    if(found) {
                        break;
                    }

                }

            } else  if (node.isValueNode()) {

                // Field name and value are lowercased but the search strings are not, so the
                // search strings must be lowercase. For example, "AccessMode":"ReadWrite" matches
                // "accessmode"/"readwrite".
                if( searchNodeName != null && searchNodeName.equals(nodename.toLowerCase()) && searchNodeValue != null && searchNodeValue.equals(node.asText().toLowerCase())) {
                    found = true;
                }

            }

        return found;
    }


    /**
     * Only a top-level "password" field is replaced; nested ones are left as they are. has() with
     * a field name is true only for object nodes, so the cast holds. A masked result is
     * re-serialized, so whitespace may differ from the input.
     */
    public String maskPasswordAtJson(String json_string) {

        try{
            com.fasterxml.jackson.databind.JsonNode jsonNode = jacksonObjMapper.readTree(json_string);
            if(jsonNode != null && jsonNode.has("password")) {

                String jsonPw = "********";

                ((com.fasterxml.jackson.databind.node.ObjectNode)jsonNode).put("password", jsonPw);

                return jsonNode.toString();

            } else {
                return json_string;
            }

        } catch( IOException ioe) {
            // Input that does not parse is returned unchanged.
            return json_string;
        }
    }

    public static String getNameFromApiUrl(String api_url) {
        // Removes only the first "/api/vN/" prefix; for example, "/api/v2/system/info" gives
        // "system/info". Strings without the prefix come back unchanged.
        return api_url.replaceFirst("/api/v\\d+/","");
    }


    public static String getNameFromJsonHrefItem(String href_item) {
        // Removes the first slash wherever it sits: "/ports" gives "ports", but "a/b" gives "ab".
        return href_item.replaceFirst("/","");
    }

    /**
     * Merges toBeMerged into mergedInTo in place. Objects recurse into a matching key or are
     * inserted. Arrays replace the target's value whole. Strings, numbers and booleans overwrite
     * or insert. Nulls and other node types are not copied. For example, merging
     * {"a":{"x":1},"b":[2],"c":"s"} into {"a":{"y":0},"b":[1]} gives
     * {"a":{"y":0,"x":1},"b":[2],"c":"s"}.
     */
    public static void merge(com.fasterxml.jackson.databind.JsonNode toBeMerged, com.fasterxml.jackson.databind.JsonNode mergedInTo) {
        java.util.Iterator<java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode>> incomingFieldsIterator = toBeMerged.fields();
        java.util.Iterator<java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode>> mergedIterator = mergedInTo.fields();

        while(incomingFieldsIterator.hasNext()){
            java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> incomingEntry = incomingFieldsIterator.next();
            com.fasterxml.jackson.databind.JsonNode subNode = incomingEntry.getValue();
            if(subNode.getNodeType().equals(com.fasterxml.jackson.databind.node.JsonNodeType.OBJECT)){
                boolean isNewBlock = true;
                // The iterator is rebuilt for each incoming field because the previous scan used
                // it up.
                mergedIterator = mergedInTo.fields();
                //Check if incomingEntry exists in mergedInTo
                while(mergedIterator.hasNext()){
                    java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> entry = mergedIterator.next();
                    if(entry.getKey().equals(incomingEntry.getKey())){
                        merge(incomingEntry.getValue(), entry.getValue());
                        isNewBlock = false;
                    }
                }
                if(isNewBlock) ((com.fasterxml.jackson.databind.node.ObjectNode) mergedInTo).replace(incomingEntry.getKey(), incomingEntry.getValue());
            } else if(subNode.getNodeType().equals(com.fasterxml.jackson.databind.node.JsonNodeType.ARRAY)){
                boolean newEntry = true;
                mergedIterator = mergedInTo.fields();
                while(mergedIterator.hasNext()){
                    java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> entry = mergedIterator.next();
                    if(entry.getKey().equals(incomingEntry.getKey())){
                        // The entry comes from the target's own fields iterator, so setValue on it
                        // replaces the target's array.
                        updateArray(incomingEntry.getValue(), entry);
                        newEntry = false;
                    };
                }
                if(newEntry) {
                    // Add new node object to merged object
                    ((com.fasterxml.jackson.databind.node.ObjectNode) mergedInTo).replace(incomingEntry.getKey(), incomingEntry.getValue());
                };

            }
            com.fasterxml.jackson.databind.node.ValueNode newValueNode = null;
            com.fasterxml.jackson.databind.JsonNode incomingValueNode = incomingEntry.getValue();
            switch (subNode.getNodeType()){
                case STRING:
                    // Object and array fields fall to the default case and leave newValueNode
                    // null, so they are not written a second time.
                    newValueNode = new com.fasterxml.jackson.databind.node.TextNode(incomingValueNode.textValue());
                    break;
                case NUMBER:
                    // Numbers keep their incoming type and precision.
                    newValueNode = (com.fasterxml.jackson.databind.node.ValueNode) incomingValueNode;
                    break;
                case BOOLEAN:
                    newValueNode = com.fasterxml.jackson.databind.node.BooleanNode.valueOf(incomingValueNode.booleanValue());
                    break;
                default:
                    break;
            }
            if(newValueNode != null)  {
                updateObject(mergedInTo, newValueNode, incomingEntry);
            };
        }
    }

    private static void updateArray(com.fasterxml.jackson.databind.JsonNode valueToBePlaced, java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> toBeMerged){
        toBeMerged.setValue(valueToBePlaced);
    }

    /**
     * Overwrites the value of a matching key through its entry; otherwise inserts the key, which
     * requires mergeInTo to be an object node.
     */
    private static void updateObject(com.fasterxml.jackson.databind.JsonNode mergeInTo, com.fasterxml.jackson.databind.node.ValueNode valueToBePlaced, java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> toBeMerged){
        boolean newEntry = true;
        java.util.Iterator<java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode>> mergedIterator = mergeInTo.fields();
        while(mergedIterator.hasNext()){

            java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> entry = mergedIterator.next();

            if(entry.getKey().equals(toBeMerged.getKey())){
                newEntry = false;
                entry.setValue(valueToBePlaced);
            };
        }
        // An absent key gets the original incoming node rather than the converted copy. Numbers
        // keep their value either way.
        if(newEntry) ((com.fasterxml.jackson.databind.node.ObjectNode) mergeInTo).replace(toBeMerged.getKey(), toBeMerged.getValue());
    }
}
