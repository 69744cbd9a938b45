/*
 * A tree2 node that fills its children on first access. getChildren asks the DataDiscoveryService,
 * looked up through ServiceLocator, for the children of this node's identifier and keeps them in
 * the base class list.
 */
package com.renvedex.framework;

import com.renvedex.service.DataDiscoveryService;

import java.util.Iterator;
import java.util.List;

import org.apache.myfaces.custom.tree2.TreeNodeBase;

/**
 * This class is a hybrid design, that uses the JSF TreeNodeBase class but
 * is extended for lazy loading.
 */
public class LazyTreeNode extends TreeNodeBase {
	public LazyTreeNode() {}
	
	public LazyTreeNode(String type, String description, boolean leaf) {
		super(type, description, leaf);
	}
	
	public LazyTreeNode(String type, String description, String identifier, boolean leaf) {
	    super(type, description, identifier, leaf);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List getChildren() {
		// An empty child list counts as not yet loaded, so a node whose lookup returns nothing
		// calls the service again on every getChildren.
		if (super.getChildren().size()==0) {
			DataDiscoveryService dds = (DataDiscoveryService) ServiceLocator.getInstance().getService(BaseConstants.DATA_DISCOVERY_SERVICE);
			// Every returned element must be a LazyTreeNode, as the iterator cast requires, so the
			// children load lazily in turn.
			List children = dds.findChildren(this.getIdentifier());
			Iterator<LazyTreeNode> childListIterator = children.iterator();
			while (childListIterator.hasNext()) {
				LazyTreeNode child = childListIterator.next();
				super.getChildren().add(child);
			}
		}
		return super.getChildren();
	}
}
