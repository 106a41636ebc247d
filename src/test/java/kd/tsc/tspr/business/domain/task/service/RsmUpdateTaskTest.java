package kd.tsc.tspr.business.domain.task.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.store.Store;

class RsmUpdateTaskTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void runsAndChangesNothing() {
        new RsmUpdateTask().execute(RequestContext.get(), new HashMap<>());
        assertTrue(Store.rows("tstpm_rsm").isEmpty());
    }
}
