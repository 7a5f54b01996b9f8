package com.tellanor.ed25519phsee;

import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * Base of the providers. Its services build an implementation that has a constructor taking a
 * Provider with this provider, so that the implementation uses this instance's settings; the
 * others are built with their public no-argument constructor, as JCA does.
 */
public abstract class AbstractTellanorEdDSASEESecurityProvider extends Provider {

  private static final long serialVersionUID = 1L;

  /**
   * @param name the provider name.
   * @param version the provider version.
   * @param info a description of the provider.
   */
  protected AbstractTellanorEdDSASEESecurityProvider(String name, double version, String info) {
    super(name, version, info);
  }

  @Override
  public Service getService(String type, String algorithm) {
    Service service = super.getService(type, algorithm);
    return service == null ? null : new ProviderService(service);
  }

  /**
   * A registered service whose implementation may take the provider.
   */
  private final class ProviderService extends Service {

    ProviderService(Service service) {
      super(AbstractTellanorEdDSASEESecurityProvider.this, service.getType(), service.getAlgorithm(),
          service.getClassName(), null, null);
    }

    @Override
    public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
      try {
        Class<?> implementation = Class.forName(getClassName(), true,
            AbstractTellanorEdDSASEESecurityProvider.this.getClass().getClassLoader());
        try {
          return implementation.getConstructor(Provider.class).newInstance(getProvider());
        } catch (NoSuchMethodException e) {
          return implementation.getConstructor().newInstance();
        }
      } catch (InvocationTargetException e) {
        throw new NoSuchAlgorithmException("Error constructing " + getClassName(), e.getCause());
      } catch (ReflectiveOperationException e) {
        throw new NoSuchAlgorithmException("Error constructing " + getClassName(), e);
      }
    }
  }
}
