package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowManager;

/**
 * Keeps workflows and their tasks as Workflow and WorkflowTask objects in the server, made
 * through one session.
 */
public class DSWorkflowManagerImpl implements DSWorkflowManager
{
    private final DSSession mSession;

    public DSWorkflowManagerImpl(DSSession session)
    {
        mSession = session;
    }

    /**
     * A new workflow, created and not yet active, with its root task.
     */
    public DSWorkflow createWorkflow(String name, String workflowClassName, String rootTaskClassName)
        throws DSException
    {
        DSObject workflow = create("Workflow", name, "status", "Created");
        DSTaskImpl root = createTask(rootTaskClassName, name);
        workflow.addDestination("rootTask", root.getObject());
        return (DSWorkflow)instance(workflowClassName, workflow);
    }

    public DSTask addChildTask(DSTask parent, String taskClassName, String name) throws DSException
    {
        DSTaskImpl task = createTask(taskClassName, name);
        ((DSTaskImpl)parent).getObject().addDestination("childTask", task.getObject());
        return task;
    }

    public void activateWorkflow(DSWorkflow workflow) throws DSException
    {
        workflow.setAttribute("status", "Active");
    }

    private DSTaskImpl createTask(String taskClassName, String name) throws DSException
    {
        DSObject task = create("WorkflowTask", name, "taskClass", taskClassName);
        return (DSTaskImpl)instance(taskClassName, task);
    }

    /**
     * A new object of the class with its title and one more property.
     */
    private DSObject create(String className, String title, String propName, String value)
        throws DSException
    {
        DSProperties props = mSession.getDSClass(className).createPrototype();
        props.setPropValue("title", title);
        props.setPropValue(propName, value);
        return mSession.makeEmptyObject(mSession.createObject(props, null, null, null, null));
    }

    /**
     * The object of the named workflow or task class that acts for the stored object.
     */
    static Object instance(String className, DSObject stored) throws DSException
    {
        try {
            return Class.forName(className).getConstructor(DSObject.class).newInstance(stored);
        } catch (ReflectiveOperationException e) {
            throw new DSException(1105, "No workflow class " + className, e);
        }
    }
}
