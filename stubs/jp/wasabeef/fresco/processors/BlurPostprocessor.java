// Stand-in for wasabeef fresco-processors (not served by any registry here): blur post-processors.
package jp.wasabeef.fresco.processors;

public class BlurPostprocessor {
}
