package cn.pelsanex.core.enums;

/**
 * HTTP method of a shop API request.
 */
public enum RequestType {
    GET, POST, PUT, DELETE
}
