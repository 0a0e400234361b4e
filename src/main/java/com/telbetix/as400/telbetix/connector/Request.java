package com.telbetix.as400.telbetix.connector;

/** A request sent to the provider, as a {@link Logger} receives it. */
public interface Request {
}
