package com.model;

/**
 * Visits each kind of link.
 */
public interface LinkInfoVisitor {
    void visitInternal(LinkInfoInternal li);

    void visitRemote(LinkInfoRemote li);
}
