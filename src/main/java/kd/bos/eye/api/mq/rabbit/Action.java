/*
 * Marks a processor class with the RabbitmqAction subclass it serves. Runtime retention lets
 * RabbitmqMgrHandler read it by reflection to pick the processor.
 */
package kd.bos.eye.api.mq.rabbit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the action a RabbitMQ processor handles.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Action {
    Class<? extends RabbitmqAction> value();
}
