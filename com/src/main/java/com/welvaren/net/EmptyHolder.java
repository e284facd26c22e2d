/*
 * An empty package-private class with no fields or methods.
 */
package com.welvaren.net;

class EmptyHolder {}
