package com.facebook;

// Stands in for the Facebook SDK 3.x Response: the answer to a Graph Request. The app only
// receives it as a parameter, so it carries nothing here.
public class Response {

    Response() {
    }
}
