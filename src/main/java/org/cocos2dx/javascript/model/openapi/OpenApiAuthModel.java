package org.cocos2dx.javascript.model.openapi;

/** The open API's authorisation reply. */
public class OpenApiAuthModel {
}
