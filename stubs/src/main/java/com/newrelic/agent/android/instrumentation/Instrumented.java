/*
 * Stand-in for the annotation of New Relic's Android monitoring agent, which the registry does not
 * serve and which is not rebuilt here. It marks a class for the agent and does nothing else.
 */
package com.newrelic.agent.android.instrumentation;

public @interface Instrumented {
}
